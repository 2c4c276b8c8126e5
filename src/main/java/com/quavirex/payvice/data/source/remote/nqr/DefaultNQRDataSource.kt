/*
 * Sends code validation, payment, and static or dynamic code generation requests to NQRServices,
 * using one service call of the same name per method. The token and signature go before the
 * request model. Responses are returned as Retrofit delivers them, without any check of status or
 * body.
 */
package com.quavirex.payvice.data.source.remote.nqr

import com.quavirex.payvice.network.service.NQRServices
import com.quavirex.payvice.vas.nqr.model.NQRModel
import retrofit2.Response

class DefaultNQRDataSource(val nqrServices: NQRServices) : NQRRemoteDataSource {

    override suspend fun validateCode(
        nqrValidationDetails: NQRModel.ValidationRequest,
        token: String,
        signature: String
    ): Response<NQRModel.ValidationResponse> {
        return nqrServices.validateCode(token, signature, nqrValidationDetails)
    }

    override suspend fun makePayment(
        nqrPaymentRequestDetails: NQRModel.PaymentRequest,
        token: String,
        signature: String
    ): Response<NQRModel.PaymentResponse> {
        return nqrServices.makePayment(token, signature, nqrPaymentRequestDetails)
    }

    override suspend fun generateStaticCode(
        nqrStaticDetails: NQRModel.StaticCodeRequest,
        token: String,
        signature: String
    ): Response<NQRModel.StaticCodeResponse> {
        return nqrServices.generateStaticCode(token, signature, nqrStaticDetails)
    }

    /**
     * Dynamic and static generation use separate request and response models, so each needs its
     * own call.
     */
    override suspend fun generateDynamicCode(
        nqrDynamicDetails: NQRModel.DynamicCodeRequest,
        token: String,
        signature: String
    ): Response<NQRModel.DynamicCodeResponse> {
        return nqrServices.generateDynamicCode(token, signature, nqrDynamicDetails)
    }
}
