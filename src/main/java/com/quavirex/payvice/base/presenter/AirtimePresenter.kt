/*
 * Declares the airtime, data and PIN purchases a presenter offers, on top of the shared error,
 * progress and product streams it inherits from BaseServicePresenter. Each purchase comes in two
 * forms. One is paid with an authorization PIN and, except for PIN-to-SMS, a payment option. The
 * other is paid by card through a DebitCardProcessor.
 */
package com.quavirex.payvice.base.presenter

import androidx.lifecycle.LiveData
import com.quavirex.payvice.airtime.data_.model.DataModel
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor

interface AirtimePresenter : BaseServicePresenter {
    fun loadPlans(): LiveData<List<DataModel.DataResponseElements>>
    fun setSelectedPlan(position: Int)
    fun purchaseVtu(amount: Int, phoneNumber: String, authPin: String, paymentOption: String)
    fun purchaseData(phoneNumber: String, authPin: String, paymentOption: String)
    fun purchasePin(amount: Int, phoneNumber: String, authPin: String, paymentOption: String)
    fun purchasePinToSms(phoneNumber: String, authPin: String)
    /**
     * The Card is nullable here and in every other card variant below.
     */
    fun purchaseDataWithCard(phoneNumber: String, card: Card?,processor: DebitCardProcessor)
    fun purchasePinToSmsWithCard(phoneNumber: String, card: Card?,processor: DebitCardProcessor)
    fun purchasePinWithCard(amount: Int, phoneNumber: String, card: Card?,processor:DebitCardProcessor)
    fun purchaseVtWithCard(amount: Int, phoneNumber: String, card: Card?,processor: DebitCardProcessor)

}
