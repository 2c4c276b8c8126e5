package com.quavirex.payvice.data.repository.nqr

import com.quavirex.payvice.vas.nqr.model.NQRModel

import retrofit2.Response

/**
 * Outlines the contracts
 */

interface NQRRepository {
    /**
     * NQR Validate Code
     * @param nqrValidationDetails ValidationRequest
     * @param token String
     * @param signature String
     * @return Response<ValidationResponse>
     */
    suspend fun validateCode(
        nqrValidationDetails: NQRModel.ValidationRequest,
        token: String,
        signature: String
    ): Response<NQRModel.ValidationResponse>

    /**
     * NQR Payment
     * @param nqrPaymentRequestDetails PaymentRequest
     * @param token String
     * @param signature String
     * @return Response<PaymentResponse>
     */
    suspend fun makePayment(
        nqrPaymentRequestDetails: NQRModel.PaymentRequest,
        token: String,
        signature: String
    ): Response<NQRModel.PaymentResponse>

    /**
     * NQR Generate Static Code
     * @param nqrStaticDetails StaticCodeRequest
     * @param token String
     * @param signature String
     * @return Response<StaticCodeResponse>
     */
    suspend fun generateStaticCode(
        nqrStaticDetails: NQRModel.StaticCodeRequest,
        token: String,
        signature: String
    ): Response<NQRModel.StaticCodeResponse>
    /**
     * NQR Generate Dynamic Code
     * @param nqrDynamicDetails DynamicCodeRequest
     * @param token String
     * @param signature String
     * @return Response<DynamicCodeResponse>
     */
    suspend fun generateDynamicCode(
        nqrDynamicDetails: NQRModel.DynamicCodeRequest,
        token: String,
        signature: String
    ): Response<NQRModel.DynamicCodeResponse>

}
