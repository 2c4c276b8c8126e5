/*
 * Declares the four suspend remote calls for validating a code, paying, and generating static or
 * dynamic codes. Each takes a request model with a token and a signature and returns a Retrofit
 * Response, so the caller can inspect the status and body.
 */
package com.quavirex.payvice.data.source.remote.nqr

import com.quavirex.payvice.vas.nqr.model.NQRModel
import retrofit2.Response

interface NQRRemoteDataSource {

    suspend fun validateCode(
        nqrValidationDetails: NQRModel.ValidationRequest,
        token: String,
        signature: String
    ): Response<NQRModel.ValidationResponse>

    suspend fun makePayment(
        nqrPaymentRequestDetails: NQRModel.PaymentRequest,
        token: String,
        signature: String
    ): Response<NQRModel.PaymentResponse>

    suspend fun generateStaticCode(
        nqrStaticDetails: NQRModel.StaticCodeRequest,
        token: String,
        signature: String
    ): Response<NQRModel.StaticCodeResponse>

    suspend fun generateDynamicCode(
        nqrDynamicDetails: NQRModel.DynamicCodeRequest,
        token: String,
        signature: String
    ): Response<NQRModel.DynamicCodeResponse>
}
