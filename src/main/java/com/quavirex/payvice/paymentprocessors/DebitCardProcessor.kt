package com.quavirex.payvice.paymentprocessors

import android.app.Activity
import com.quavirex.payvice.R
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.external.CardUtils
import com.quavirex.payvice.securestorage.KeyCrypto
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvicegamesdk.Requests
import com.quavirex.payvicegamesdk.TamsResponse
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.processors.ReplayProcessor

/**
 * Pays an amount (naira) from a bank card through the TAMS card-debit request (control DO_DEBIT):
 * the card travels encrypted as for linking (CardUtils.generateOnlineCard), its PIN encrypted under
 * the same key, with the user's prepared transaction PIN. The server's answer is replayed on
 * [response], on the main thread, so it may be subscribed to before or after the payment starts.
 */
class DebitCardProcessor(private val activity: Activity, val userPin: String) {

    private val responses = ReplayProcessor.create<TamsResponse>()

    val response: Flowable<TamsResponse>
        get() = responses.observeOn(AndroidSchedulers.mainThread())

    fun payWithLinkedCard(amount: Int, card: Card) {
        val url = activity.getString(R.string.tams_url)
        val action = activity.getString(R.string.tams_webapi_action)
        Helper.ThreadService.execute {
            val answer = try {
                val terminalId = SecureStorage.retrieve(Helper.TERMINAL_ID, "")
                val key = Helper.getClearKey()
                val params = HashMap<String, String>()
                params["action"] = action
                params["userid"] = SecureStorage.retrieve(Helper.USER_ID, "")
                params["termid"] = terminalId
                params["control"] = "DO_DEBIT"
                params["amount"] = amount.toString()
                params["pin"] = userPin
                params["value"] = CardUtils.generateOnlineCard(terminalId, card, key)
                card.pin?.let { params["cardpin"] = KeyCrypto.hex(CardUtils.getKeyCrypto(key).encryptData(it)) }
                Requests.processRequest(url, params)
            } catch (e: Exception) {
                TamsResponse("An error occurred. Please try again later")
            }
            responses.onNext(answer)
            responses.onComplete()
        }
    }

    /** A plain debit names no card, so there is nothing to charge. */
    fun payWithDebit(amount: Int) {
        responses.onNext(TamsResponse("No card was given for this payment"))
        responses.onComplete()
    }
}
