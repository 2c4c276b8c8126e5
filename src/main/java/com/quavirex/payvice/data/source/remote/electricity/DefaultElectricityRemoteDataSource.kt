/*
 * Forwards electricity meter lookups and unit purchases to ElectricityService, passing the token,
 * the signature and the request body in that order. The nullable Response is returned as it is.
 */
package com.quavirex.payvice.data.source.remote.electricity

import com.quavirex.payvice.network.service.ElectricityService
import com.quavirex.payvice.vas.electricity.model.ElectricityModel.MeterLookupRequest
import com.quavirex.payvice.vas.electricity.model.ElectricityModel.MeterLookupResponse
import com.quavirex.payvice.vas.electricity.model.ElectricityModel.PaymentRequest
import com.quavirex.payvice.vas.electricity.model.ElectricityModel.PaymentResponse

import retrofit2.Response

class DefaultElectricityRemoteDataSource(private val electricityService: ElectricityService) :
        ElectricityRemoteDataSource {

    /**
     * Lookup and purchase are independent calls, and purchaseUnits does not check its
     * PaymentRequest against any earlier MeterLookupResponse.
     */
    override suspend fun lookupMeterNumber(meterLookupRequest: MeterLookupRequest, token: String, signature: String): Response<MeterLookupResponse>? {
        return electricityService.lookUpMeter(token, signature, meterLookupRequest)
    }

    override suspend fun purchaseUnits(paymentRequest: PaymentRequest, token: String, signature: String): Response<PaymentResponse>? {
        return electricityService.payForElectricUnits(token, signature, paymentRequest)
    }

}
