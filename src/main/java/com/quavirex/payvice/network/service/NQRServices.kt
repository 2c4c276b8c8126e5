/*
 * Declares suspend endpoints for NQR codes: generating dynamic and static codes, validating a
 * scanned code and paying with it. Each takes token and signature headers and a JSON body.
 */
package com.quavirex.payvice.network.service

import com.quavirex.payvice.vas.nqr.model.NQRModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface NQRServices {
    /**
     * With the leading slash, this resolves from the host root. generateStaticCode has no slash
     * and resolves under the base URL's path, so the two differ whenever the base URL has one.
     */
    @POST("/vas/nqr/code/generate")
    suspend fun generateDynamicCode(
        @Header("token") token: String,
        @Header("signature") signature: String,
        @Body dynamicCodeGeneration: NQRModel.DynamicCodeRequest
    ): Response<NQRModel.DynamicCodeResponse>

    @POST("vas/nqr/code/generate")
    suspend fun generateStaticCode(
        @Header("token") token: String,
        @Header("signature") signature: String,
        @Body staticCode: NQRModel.StaticCodeRequest
    ): Response<NQRModel.StaticCodeResponse>

    /**
     * Payment and validation both go under the v1 scan path.
     */
    @POST("v1/vas/nqr/scan/payment")
    suspend fun makePayment(
        @Header("token") token: String,
        @Header("signature") signature: String,
        @Body paymentRequest: NQRModel.PaymentRequest
    ): Response<NQRModel.PaymentResponse>

    @POST("v1/vas/nqr/scan/validate")
    suspend fun validateCode(
        @Header("token") token: String,
        @Header("signature") signature: String,
        @Body validateData: NQRModel.ValidationRequest
    ): Response<NQRModel.ValidationResponse>

}
