/*
 * Declares two suspend endpoints, one validating an LCC account and one paying a toll. Both take
 * token and signature headers and a JSON body.
 */
package com.quavirex.payvice.network.service

import com.quavirex.payvice.vas.lcc.models.LCCModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface LCCService {

    /**
     * Validation and payment use separate request and response types in LCCModel.
     */
    @POST("v1/vas/lcc/validation")
    suspend fun validateLCCAccount(
        @Header("token") token: String,
        @Header("signature") signature: String,
        @Body lccValidate: LCCModel.LCCAccountValidation
    ): Response<LCCModel.LccValidationResponse>

    @POST("v1/vas/lcc/payment")
    suspend fun payLCCToll(
        @Header("token") token: String,
        @Header("signature") signature: String,
        @Body payLCCToll: LCCModel.LccPaymentRequest
    ): Response<LCCModel.LCCPaymentResponse>
}
