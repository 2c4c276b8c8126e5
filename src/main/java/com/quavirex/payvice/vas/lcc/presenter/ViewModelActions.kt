/*
 * Declares what a smart-card subscription view model must offer: code validation, error and
 * validation state, the chosen service and product, and two ways to subscribe, one from typed
 * account details and one through a card and a debit card processor.
 */
package com.quavirex.payvice.vas.lcc.presenter

import com.quavirex.payvice.commons.Service
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor
import com.quavirex.payvice.vas.lcc.interactor.LCCInteractor

interface ViewModelActions {

    fun validateSmartCardCode(smartCardCode: String)
    fun setError(throwable: Throwable)
    fun setSmartCardIsValidated(isValidated: Boolean)
    fun setService(service: Service)
    fun setProduct(product: LCCInteractor.TOLLFAREProduct)
    fun subscribe(
        authPin: String, password: String,
        paymentMethod: String,
        account: String, amount: String,
        customerName: String,
        phone: String
    )

    /**
     * Unlike subscribe, the amount here is an Int, the account is passed as smartCardCode, and the
     * card may be null.
     */
    fun subscribeWithCard(
        card: Card?,
        processor: DebitCardProcessor,
        authPin: String,
        password: String,
        customerName: String,
        paymentMethod: String,
        smartCardCode: String,
        amount: Int,
        phone: String
    )

}
