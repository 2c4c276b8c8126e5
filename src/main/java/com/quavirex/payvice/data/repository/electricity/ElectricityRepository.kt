/*
 * Declares the electricity flow as two suspend calls, a meter number lookup and a units purchase,
 * each signed per request by the caller and returning the Retrofit Response.
 */
package com.quavirex.payvice.data.repository.electricity

import com.quavirex.payvice.vas.electricity.model.ElectricityModel
import retrofit2.Response

interface ElectricityRepository {

    suspend fun lookUpMeterNumber(meterLookupRequest: ElectricityModel.MeterLookupRequest,token:String,signature:String):Response<ElectricityModel.MeterLookupResponse>

    suspend fun purchaseUnits(paymentRequest: ElectricityModel.PaymentRequest,token:String,signature:String):Response<ElectricityModel.PaymentResponse>
}
