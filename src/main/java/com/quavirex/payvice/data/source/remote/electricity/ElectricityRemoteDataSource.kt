/*
 * Declares the electricity contract: a meter-number lookup and a unit purchase, each taking the
 * request first and then the token and signature.
 */
package com.quavirex.payvice.data.source.remote.electricity

import com.quavirex.payvice.vas.electricity.model.ElectricityModel.MeterLookupRequest
import com.quavirex.payvice.vas.electricity.model.ElectricityModel.MeterLookupResponse
import com.quavirex.payvice.vas.electricity.model.ElectricityModel.PaymentRequest
import com.quavirex.payvice.vas.electricity.model.ElectricityModel.PaymentResponse

import retrofit2.Response

interface ElectricityRemoteDataSource{
    /**
     * Both signatures allow a null return, which callers handle apart from an unsuccessful HTTP
     * status.
     */
    suspend fun lookupMeterNumber(meterLookupRequest: MeterLookupRequest, token: String, signature: String): Response<MeterLookupResponse>?
    suspend fun purchaseUnits(paymentRequest: PaymentRequest, token: String, signature: String): Response<PaymentResponse>?
}
