/*
 * Declares what a Startimes presenter receives: a smart card code with an amount to validate, plus
 * the chosen product, service, validation result and errors.
 */
package com.quavirex.payvice.startimes.presenter

import com.quavirex.payvice.commons.Service
import com.quavirex.payvice.startimes.interactor.StartimesInteractor

interface StartimesPresenter {
    fun validateSmartCardCode(smartCardCode: String, amount: String);
    fun setProduct(product: StartimesInteractor.StartimesProduct);
    fun setService(service: Service);
    fun setSmartCardIsValidated(isValidated: Boolean);
    fun setError(throwable: Throwable);
}
