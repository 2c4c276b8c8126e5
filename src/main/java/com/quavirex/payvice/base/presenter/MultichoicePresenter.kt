/*
 * The setters push the screen's choices into the presenter: service, Multichoice product, selected
 * plan by list position, whether the smart card was validated, and errors. The two card methods
 * pay for a new or a renewed subscription with an IUC number, an optional card, a processor and a
 * phone number, and the plans go in and out as a LiveData list.
 */
package com.quavirex.payvice.base.presenter

import androidx.lifecycle.LiveData
import com.quavirex.payvice.base.interactor.MultichoiceInteractor
import com.quavirex.payvice.commons.Service
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor
import com.quavirex.payvice.vas.cabletv.model.CableTVModel

/** What MultichoiceActivity asks of its view model besides the lookup and wallet payments. */
interface MultichoicePresenter {
    fun setService(service: Service)
    fun setProduct(product: MultichoiceInteractor.MultichoiceProduct)
    fun setSelectedPlan(position: Int)
    fun subscribeWithCard(iucNumber: String, card: Card?, processor: DebitCardProcessor, phone: String)
    fun renewSubscriptionWithCard(iucNumber: String, card: Card?, processor: DebitCardProcessor, phone: String)
    fun getPlans(): LiveData<List<CableTVModel.Bouquet>>
    fun setPlans(plans: List<CableTVModel.Bouquet>)
    fun setSmartCardIsValidated(isValidated: Boolean)
    fun setError(throwable: Throwable)
}
