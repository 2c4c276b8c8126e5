/*
 * Extends the base service presenter with card-paid Smile top-ups and subscriptions, bundle
 * selection and account validation. topUpWithCard takes an amount while subscribeWithCard does
 * not. Payment outcomes, the String from account validation and the chosen bundle are each exposed
 * as LiveData for the view to observe.
 */
package com.quavirex.payvice.base.presenter

import androidx.lifecycle.LiveData
import com.quavirex.payvice.commons.results.SmileServiceResult
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.network.PaymentMethod
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor
import com.quavirex.payvice.vas.internet.model.SmileModel

interface SmileServicePresenter : BaseServicePresenter {
    fun topUpWithCard(
        accountId: String,
        amount: Int,
        card: Card?,
        cardProcessor: DebitCardProcessor,
        phone: String,
        paymentMethod: PaymentMethod
    )

    fun subscribeWithCard(
        accountId: String,
        card: Card?,
        cardProcessor: DebitCardProcessor,
        phone: String,
        paymentMethod: PaymentMethod
    )

    fun observePaymentResponse(): LiveData<SmileServiceResult>
    fun onValidateAccount(): LiveData<String>
    fun observeSelectedBundle(): LiveData<SmileModel.Bundle>
    /**
     * Takes an index, and the chosen bundle is then read back through observeSelectedBundle.
     */
    fun setBundleSelection(which: Int)

}
