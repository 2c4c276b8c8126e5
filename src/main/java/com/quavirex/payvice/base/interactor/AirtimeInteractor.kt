/*
 * Describes airtime and data purchases as RxJava Singles, each emitting one typed response or an
 * error. Airtime calls take an Int amount and a product name. The data and PIN purchases instead
 * take a whole DataResponseElements plan and both emit DataSubscriptionResponse.
 */
package com.quavirex.payvice.base.interactor

import com.lornetro.richard.payviceconnect.model.AirtimeModel
import com.lornetro.richard.payviceconnect.model.DataModel
import io.reactivex.Single

interface AirtimeInteractor {

    fun payForAirtime(phoneNumber: String, amount:Int, product:String, pin: String): Single<AirtimeModel.AirtimeResponse>

    fun payForAirtimePin(phoneNumber: String, amount:Int, product: String, pin:String ): Single<AirtimeModel.AirtimePinResponse>

    fun payForData(phoneNumber: String, plan: DataModel.DataResponseElements, pin: String): Single<DataModel.DataSubscriptionResponse>

    fun payForPin( phoneNumber: String, plan: DataModel.DataResponseElements, pin: String): Single<DataModel.DataSubscriptionResponse>

    fun getDataPlans(product: String): Single<DataModel.DataLookUpResponse>

}
