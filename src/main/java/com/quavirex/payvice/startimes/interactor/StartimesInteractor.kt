package com.quavirex.payvice.startimes.interactor

import com.lornetro.richard.payviceconnect.model.StartimesModel
import io.reactivex.Single

/** Startimes through the old VAS client: smart card lookup and bouquet payment. */
interface StartimesInteractor {
    enum class StartimesProduct { STARTIMES }

    fun subscribe(authPin: String, password: String, customerName: String, phone: String, productCode: String,
                  bouquet: String, paymentMethod: String, smartCardCode: String, amount: Int): Single<StartimesModel.payResponse>

    fun validateNumber(smartCardCode: String): Single<StartimesModel.lookupResponse>
}
