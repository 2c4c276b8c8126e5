/*
 * Declares suspend endpoints for exam PIN services, each taking token and signature headers and a
 * model body. The endpoints cover a service lookup, candidate validation, PIN purchase and a
 * transaction requery. Responses are wrapped in Response, so callers must check success before
 * reading the body. No factory is declared, and no order between the calls is enforced here.
 */
package com.quavirex.payvice.network.service

import com.quavirex.payvice.vas.jamb.model.ConfirmCode
import com.quavirex.payvice.vas.jamb.model.ConfirmCodeResponse
import com.quavirex.payvice.vas.jamb.model.GeneretePin
import com.quavirex.payvice.vas.jamb.model.GeneretePinResponse
import com.quavirex.payvice.vas.jamb.model.Lookup
import com.quavirex.payvice.vas.jamb.model.LookupResponse
import com.quavirex.payvice.vas.jamb.model.Requery
import com.quavirex.payvice.vas.jamb.model.RequeryResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface JambService {

    /**
     * confirmCode posts to the candidate validation path.
     */
    @POST("v1/jamb/candidate/validate")
    suspend fun confirmCode(
            @Header("token") token: String,
            @Header("signature") signature: String,
            @Body confirmCodeDetails: ConfirmCode
    ): Response<ConfirmCodeResponse>

    /**
     * Requery re-reads a transaction's state through its own path.
     */
    @POST("v1/jamb/transaction/requery")
    suspend fun doRequery(
            @Header("token") token: String,
            @Header("signature") signature: String,
            @Body requeryDetails: Requery
    ): Response<RequeryResponse>

    /**
     * Purchase takes a GeneretePin body and returns GeneretePinResponse.
     */
    @POST("v1/jamb/pin/purchase")
    suspend fun purchasePin(
            @Header("token") token: String,
            @Header("signature") signature: String,
            @Body generatePinDetails: GeneretePin
    ): Response<GeneretePinResponse>

    /**
     * serviceCheck sends a Lookup body to the service lookup path.
     */
    @POST("v1/jamb/service/lookup")
    suspend fun serviceCheck(
            @Header("token") token: String,
            @Header("signature") signature: String,
            @Body lookupDetails: Lookup
    ): Response<LookupResponse>

}
