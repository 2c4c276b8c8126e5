/*
 * Downloads the user's linked cards on a background thread and shows each one as a card face in a
 * RecyclerView. Tapping a card passes it to the host. The request, its parsing and any failure
 * message are handled on the worker thread, and the results are handed to the main thread in one
 * step. There the shared cards list, which backs the adapter, is replaced and the empty or error
 * text is updated.
 */
package com.quavirex.payvice.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavirex.payvice.R
import com.quavirex.payvice.commons.VasResult
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.external.CardUtils
import com.quavirex.payvice.external.CreditCardView
import com.quavirex.payvice.payviceservices.Requests
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper

/**
 * Lists the user's linked cards as the TAMS web API keeps them (control DO_RETRIEVE, the list
 * LinkedCardsFragment downloads); the one tapped goes to the host.
 */
class SelectCardFragment : Fragment() {

    interface OnFragmentInteractionListener {
        fun onLinkedFragmentInteraction(card: Card)
    }

    private var listener: OnFragmentInteractionListener? = null
    /**
     * Backing list of the adapter. It is changed only on the UI thread, in the callback below.
     */
    private val cards = mutableListOf<Card>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // as? leaves listener null when the host does not implement the interface. Taps then do
        // nothing, whereas the other fragments here throw in onAttach.
        listener = context as? OnFragmentInteractionListener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_select_card, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.list)
        val emptyText = view.findViewById<TextView>(R.id.emptyText)
        val adapter = CardAdapter()
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        val url = getString(R.string.tams_url)
        // The request carries the stored user and terminal ids. Each falls back to "" when nothing
        // is stored.
        val params = HashMap<String, String>()
        params["action"] = getString(R.string.tams_webapi_action)
        params["userid"] = SecureStorage.retrieve(Helper.USER_ID, "")
        params["termid"] = SecureStorage.retrieve(Helper.TERMINAL_ID, "")
        params["control"] = "DO_RETRIEVE"
        // The network request runs off the main thread. Only local variables are written here,
        // never the adapter's list.
        Helper.ThreadService.execute {
            val found = mutableListOf<Card>()
            var failure: String? = null
            try {
                val result = Requests.processRequest(url, params)
                if (result.result == VasResult.Result.APPROVED) {
                    val key = Helper.getClearKey()
                    // The reply is split on "|" and blank pieces are dropped, so "a|b|" yields two
                    // cards. Each piece is trimmed and decoded with the same clear key.
                    result.message.trim().split("|").filter { it.isNotBlank() }.forEach { found.add(CardUtils.getCardData(it.trim(), key)) }
                } else {
                    failure = result.message
                }
            } catch (e: Exception) {
                e.printStackTrace()
                failure = "Could not read your linked cards. Please try again"
            }
            // Views and the adapter's list are touched only here, on the UI thread.
            Helper.runOnUiThread {
                cards.clear()
                cards.addAll(found)
                adapter.notifyDataSetChanged()
                // The empty text shows when there are no cards. A failure message replaces its
                // text and is shown even when some cards are listed.
                emptyText.visibility = if (cards.isEmpty()) View.VISIBLE else View.GONE
                failure?.let {
                    emptyText.text = it
                    emptyText.visibility = View.VISIBLE
                }
            }
        }
    }

    inner class CardAdapter : RecyclerView.Adapter<CardAdapter.Holder>() {
        inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val creditCardView: CreditCardView = itemView.findViewById(R.id.credit_card_view)
        }

        override fun getItemCount() = cards.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                Holder(LayoutInflater.from(parent.context).inflate(R.layout.card_list_item, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val card = cards[position]
            holder.creditCardView.setCardNumber(card.maskedPan)
            holder.creditCardView.setCardExpiry(card.expiryMonth + card.expiryYear)
            holder.creditCardView.setCardHolderName(card.cardHolder ?: "")
            // Each row captures its own card, and the click is ignored while no listener is
            // attached.
            holder.itemView.setOnClickListener { listener?.onLinkedFragmentInteraction(card) }
        }
    }
}
