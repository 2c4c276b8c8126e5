/*
 * Implements JambRemoteDataSource by sending the lookup, code confirmation, PIN purchase and
 * requery calls to JambService, with the token and signature first and the request model last.
 * Results come back as unwrapped Retrofit Responses. A failing HTTP status is therefore returned
 * rather than thrown, while a network failure surfaces as an exception from the suspending call.
 */
package com.quavirex.payvice.data.source.remote.jamb

import com.quavirex.payvice.network.service.JambService
import com.quavirex.payvice.vas.jamb.model.ConfirmCode
import com.quavirex.payvice.vas.jamb.model.ConfirmCodeResponse
import com.quavirex.payvice.vas.jamb.model.GeneretePin
import com.quavirex.payvice.vas.jamb.model.GeneretePinResponse
import com.quavirex.payvice.vas.jamb.model.Lookup
import com.quavirex.payvice.vas.jamb.model.LookupResponse
import com.quavirex.payvice.vas.jamb.model.Requery
import com.quavirex.payvice.vas.jamb.model.RequeryResponse
import retrofit2.Response

class DefaultJambRemoteDataSource(private val jambService: JambService) : JambRemoteDataSource {

    override suspend fun doServiceCheck(
        lookupDetails: Lookup,
        token: String,
        signature: String
    ): Response<LookupResponse> {
        return jambService.serviceCheck(token, signature, lookupDetails)
    }

    override suspend fun validateCode(
        confirmCodeDetails: ConfirmCode,
        token: String,
        signature: String
    ): Response<ConfirmCodeResponse> {
        return jambService.confirmCode(token, signature, confirmCodeDetails)
    }

    /**
     * Calls purchasePin on the service, so this call buys a PIN rather than only reading one.
     */
    override suspend fun getPin(
        generatePinDetails: GeneretePin,
        token: String,
        signature: String
    ): Response<GeneretePinResponse> {
        return jambService.purchasePin(token, signature, generatePinDetails)
    }

    override suspend fun doRequery(
        requeryDetails: Requery,
        token: String,
        signature: String
    ): Response<RequeryResponse> {
        return jambService.doRequery(token, signature, requeryDetails)
    }
}
