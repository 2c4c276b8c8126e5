/*
 * Lists the user's linked payment cards and lets the user link a new card or delete one with a
 * long press. All loads go through `mediator`: getCards reads the local card table and uses it if
 * it has rows, otherwise it downloads the list from the web API and stores it locally. Whatever
 * list reaches the observer replaces the contents of `cards` in place. Linking and deleting run on
 * `Helper.ThreadService`, send an encoded card string with the stored user and terminal IDs, and
 * only touch the database and the visible list when the server answers APPROVED.
 */
package com.quavirex.payvice.fragments

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.quavirex.payvice.R
import com.quavirex.payvice.commons.VasResult
import com.quavirex.payvice.data.source.local.AppDB
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.external.CardUtils
import com.quavirex.payvice.external.CreditCardView
import com.quavirex.payvice.external.MyCardEditActivity
import com.quavirex.payvice.payviceservices.Requests
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.getDb
import com.quavirex.payvice.util.runSafelyOnBackground
import io.reactivex.Flowable
import java.util.HashMap
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.fragment_linked_cards.*
import org.jetbrains.anko.alert

class LinkedCardsFragment : Fragment() {

    private lateinit var layoutManager: RecyclerView.LayoutManager
    private var progressDialog: ProgressDialog? = null

    /**
     * The adapter holds this same list object, so it must be changed in place (clear, addAll,
     * add); assigning a new list here would leave the adapter showing the old one.
     */
    internal var cards: MutableList<Card> = mutableListOf()
    internal var cardAdapter = CardAdapter(cards)

    /**
     * Read once when the fragment object is created, with "" as the default; the link and delete
     * paths read both values again instead of using these fields.
     */
    internal var userId = SecureStorage.retrieve(Helper.USER_ID, "")
    internal var terminalId = SecureStorage.retrieve(Helper.TERMINAL_ID, "")

    /**
     * Lazy, so the activity must be attached at first use, which is in getCards from onStart;
     * `activity!!` throws otherwise.
     */
    private val db: AppDB by lazy { activity!!.getDb() }

    /**
     * Has one observer, set in onViewCreated; getCards adds sources and removes each one on its
     * first emission, so every source delivers at most one list.
     */
    internal val mediator = MediatorLiveData<List<Card>>()


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_linked_cards, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        list.layoutManager = layoutManager
        list.adapter = cardAdapter

        addCardBtn.setOnClickListener {
            startActivityForResult(Intent(activity, MyCardEditActivity::class.java), LINK_CARD_REQUEST_CODE)
        }

        // A null result leaves the list as it was, but showAppropriateUI still runs, so the
        // progress dialog is dismissed either way.
        mediator.observe(viewLifecycleOwner, Observer { result ->
            result?.run {
                cards.run {
                    clear()
                    addAll(result)
                }
                cardAdapter.notifyDataSetChanged()
            }
            showAppropriateUI()
        })
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including the return from MyCardEditActivity, and attaches a fresh
        // database source each time.
        getCards()
    }

    private fun getCards() {

        val liveData = db.cardDao().getAll()

        Log.i("After deleting   ", "After here   ")

        // Use the stored cards if there are any, otherwise download them and store them locally
        mediator.addSource(liveData) { result ->
            mediator.removeSource(liveData)

            // The source was removed just before this check, so only the query's first result is
            // used; later database writes do not reach the list. A null or empty table leads to a
            // download.
            if (result.isNullOrEmpty()) {

                Log.i("After deleting   ", "Fresh download    ")


                // Wraps the Flowable as LiveData so the mediator can observe it the same way as
                // the database query.
                LiveDataReactiveStreams
                        .fromPublisher(downloadCards())
                        .let { observable ->

                            mediator.addSource(observable) { result2 ->
                                mediator.removeSource(observable)

                                // An empty list, which is what a failed download turns into, is
                                // still posted and shows the empty layout, with nothing inserted.
                                result2?.let {

                                    // The inserts run on their own thread and are not awaited, so
                                    // the downloaded list is shown before it is fully stored.
                                    thread {
                                        result2.forEach { card ->
                                            db.cardDao().insert(card)
                                        }
                                    }

                                    mediator.postValue(result2)
                                }
                            }
                        }
            } else {
                Log.i("After deleting   ", "Reused   ")
                mediator.postValue(result)
            }
        }
    }

    /**
     * The progress dialog is shown at call time and is closed later by showAppropriateUI once the
     * observer receives the result. Any error from the request becomes an empty list after the
     * default communication error is shown.
     */
    internal fun downloadCards(): Flowable<List<Card>> {
        progressDialog = ProgressDialog.show(activity, null, "Please wait...")

        return Flowable.fromCallable {
            return@fromCallable getLinkedCards()
        }.runSafelyOnBackground().onErrorReturn {
            Helper.showDefaultComError(activity)
            emptyList()
        }

    }

    private fun getLinkedCards(): List<Card> {
        // getString needs the fragment to be attached when this runs.
        val url = getString(R.string.tams_url)
        val action = getString(R.string.tams_webapi_action)

        val params = HashMap<String, String>()
        params["action"] = action
        params["userid"] = userId
        params["termid"] = terminalId
        params["control"] = "DO_RETRIEVE"

        val tamsResult = Requests.processRequest(url, params)
        // Before parsing, the trim strips leading and trailing characters up to and including
        // space, which takes in control characters as well as blanks.
        return processCards(tamsResult.message.trim { it <= ' ' })
    }

    private fun processCards(data: String): List<Card> {
        val cards = mutableListOf<Card>()

        val key = Helper.getClearKey()
        // The reply is a "|"-separated list of card records. Trailing empty pieces are dropped, so
        // "A|B|" gives ["A", "B"], and blank pieces in the middle are skipped below. Each
        // remaining piece is decoded with the same key.
        val chunks = data.split("|").dropLastWhile { it.isEmpty() }.toTypedArray()

        chunks.forEach { chunk ->
            val trimmed = chunk.trim { it <= ' ' }
            if (trimmed.isNotEmpty()) {
                cards.add(CardUtils.getCardData(trimmed, key))
            }
        }

        return cards
    }

    /**
     * Used by both the observer and storeDetailsOnline. On a reload from the database
     * `progressDialog` may be null or left from an earlier download, and dismiss then has nothing
     * new to close.
     */
    private fun showAppropriateUI() {

        if (cards.isNotEmpty()) {
            emptyLayout.visibility = View.GONE

            cardAdapter.notifyDataSetChanged()
        } else {
            emptyLayout.visibility = View.VISIBLE
        }

        this.progressDialog?.dismiss()

    }

    /**
     * Only reacts to this fragment's own request code with RESULT_OK, and only when an expiry
     * extra is present.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == LINK_CARD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val cardExpiry: String? = data!!.getStringExtra("card_expiry")

            if (cardExpiry != null) {
                val card = Card()
                card.cardHolder = data.getStringExtra("card_holder_name")
                card.PAN = data.getStringExtra("card_number")
                card.CVV = data.getStringExtra("card_cvv")

                // The expiry is expected as month and year split by "/"; for example "08/27" gives
                // expiryMonth "08" and expiryYear "27".
                val exp = cardExpiry.split("/").dropLastWhile { it.isEmpty() }.toTypedArray()

                card.expiryMonth = exp[0]
                card.expiryYear = exp[1]

                storeDetailsOnline(card, "no")
            }
        }
    }


    private fun storeDetailsOnline(card: Card, isOneTimeUse: String) {
        // The dialog cannot be cancelled; the finally block always closes it on the UI thread,
        // whether the request succeeds, fails or throws.
        val dialog = ProgressDialog.show(activity, null, "Linking card. Please wait", true, false)

        Helper.ThreadService.execute {
            try {
                // Requests Params
                val terminalId = SecureStorage.retrieve(Helper.TERMINAL_ID, "")
                val key = Helper.getClearKey()
                // The card is encoded with the terminal ID and key, and the result is sent as the
                // "value" parameter.
                val cardData = CardUtils.generateOnlineCard(terminalId, card, key)
                val userId = SecureStorage.retrieve(Helper.USER_ID, "")
                val url = activity!!.getString(R.string.tams_url)
                val action = activity!!.getString(R.string.tams_webapi_action)

                val params = HashMap<String, String>()

                params["action"] = action
                params["userid"] = userId
                params["termid"] = terminalId
                params["onetime"] = isOneTimeUse
                params["control"] = "DO_UPDATE"
                params["value"] = cardData

                val result = Requests.processRequest(url, params)

                if (result.result === VasResult.Result.APPROVED) {
                    // Insert in background
                    db.cardDao().insert(card)
                    // After inserting let add it to the array manual

                    // Insert and notify
                    Helper.runOnUiThread {
                        // The card is added to the list by hand because getCards removed its
                        // database source after the first read, so the insert above would not
                        // refresh the list.
                        cards.add(card)
                        cardAdapter.notifyDataSetChanged()
                        showAppropriateUI()
                    }

                } else {
                    // A rejection leaves both the database and the list unchanged.
                    Helper.showInfoDialog(activity, "Request failed", "Could not link this card. Please try again")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Helper.showDefaultComError(activity)
            } finally {
                Helper.runOnUiThread { dialog?.dismiss() }

            }
        }
    }

    internal fun deleteDetailsonline(card: Card, isOneTimeUse: String) {
        // Built from `context`, while the link path uses `activity`.
        val dialog = ProgressDialog.show(context, null, "Deleting Card Details ", true, false)

        Helper.ThreadService.execute {
            try {
                // Requests Params
                val termid = SecureStorage.retrieve(Helper.TERMINAL_ID, "")
                val key = Helper.getClearKey()
                val cardData = CardUtils.generateOnlineCard(termid, card, key)
                val userId = SecureStorage.retrieve(Helper.USER_ID, "")
                val url = getString(R.string.tams_url)
                val action = getString(R.string.tams_webapi_action)

                val params = HashMap<String, String>()

                params["action"] = action
                params["userid"] = userId
                params["termid"] = termid
                params["onetime"] = isOneTimeUse
                params["control"] = "DO_UPDATE"
                params["value"] = cardData
                // Link and delete both send control "DO_UPDATE"; only this "option" entry marks
                // the request as a delete.
                params["option"] = "DELETE"


                Log.i("url   ", Gson().toJson(url))
                Log.i("params   ", Gson().toJson(params.keys))

                val result = Requests.processRequest(url, params)

                if (result.result === VasResult.Result.APPROVED) {
                    Log.i("After deleting   ", Gson().toJson(result))

                    // The stored copy goes too, or the list would bring the card back.
                    db.cardDao().delete(card)
                    // After the local row is deleted, the list is cleared and loaded again. If the
                    // table is now empty, getCards downloads from the server.
                    Helper.runOnUiThread {
                        cards.clear()
                        cardAdapter.notifyDataSetChanged()
                        getCards()
                    }

                } else {
                    Log.i("Delete card   ", "Failed")

                    Helper.showInfoDialog(activity, "Request failed", "Could not delete this card. Please try again")
                }
            } catch (e: Exception) {
                dialog.dismiss()
                e.printStackTrace()
                Helper.showDefaultComError(activity)
            } finally {
                dialog.dismiss()
            }
        }
    }


    /**
     * An inner class, so its long-press handler can reach `activity` and deleteDetailsonline on
     * the fragment.
     */
    inner class CardAdapter(var cardList: List<Card>) : RecyclerView.Adapter<CardAdapter.CardViewHolder>() {


        inner class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var view: View = itemView.findViewById(R.id.selectAction)
            var creditCardView: CreditCardView = itemView.findViewById(R.id.credit_card_view)
        }

        override
        fun getItemCount(): Int {
            return cardList.size
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardAdapter.CardViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.card_list_item, parent, false)
            return CardViewHolder(view)
        }

        override fun onBindViewHolder(holder: CardAdapter.CardViewHolder, position: Int) {
            val card = cardList[position]


            val cvv = card.CVV
            val name = card.cardHolder
            val pan = card.PAN
            // Month and year are joined with no separator, so "08" and "27" become "0827".
            val expiry = card.expiryMonth + card.expiryYear


            holder.creditCardView.setCVV(cvv)
            holder.creditCardView.setCardExpiry(expiry)
            // Shows the masked PAN, and a fixed "---" in place of the holder's name.
            holder.creditCardView.setCardNumber(card.maskedPan)
            holder.creditCardView.visibility = View.VISIBLE

            holder.creditCardView.setCardHolderName("---")


            // The copy holds only the holder, PAN, CVV and expiry, and this is what gets encoded
            // and sent for deletion.
            val card1 = Card()
            card1.cardHolder = name
            card1.PAN = pan
            card1.CVV = cvv
            card1.expiryMonth = card.expiryMonth
            card1.expiryYear = card.expiryYear

            holder.creditCardView.setOnLongClickListener {
                activity!!.alert {

                    title = "Payvice"
                    message = "Do you want to delete this card ? "

                    positiveButton("Yes") {
                        deleteDetailsonline(card1, "Yes")

                    }
                    negativeButton("No") {

                    }


                }.show()


                // Returning false leaves the long click unconsumed, so other handlers for the
                // event may still run.
                return@setOnLongClickListener false
            }
        }

    }


    companion object {

        /**
         * Matched in onActivityResult to recognise the result returned by MyCardEditActivity.
         */
        const val LINK_CARD_REQUEST_CODE = 1002
    }

}
