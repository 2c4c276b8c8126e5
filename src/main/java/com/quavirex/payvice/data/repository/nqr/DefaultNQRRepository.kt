/*
 * Implements NQRRepository by forwarding each of its four calls to the NQRRemoteDataSource method
 * of the same name, with the arguments unchanged. The four calls are code validation, payment,
 * static code generation and dynamic code generation. It keeps no state and catches nothing, so
 * the Response, or any exception, goes straight back to the caller.
 */
package com.quavirex.payvice.data.repository.nqr

import com.quavirex.payvice.data.source.remote.nqr.NQRRemoteDataSource
import com.quavirex.payvice.vas.nqr.model.NQRModel

import retrofit2.Response

/**
 * Instill the implementation for data handling
 * @property nqrRemoteDataSource NQRRemoteDataSource
 * @constructor
 */
class DefaultNQRRepository(
    private val nqrRemoteDataSource: NQRRemoteDataSource
) :
    NQRRepository {

    override suspend fun validateCode(
        nqrValidationDetails: NQRModel.ValidationRequest,
        token: String,
        signature: String
    ): Response<NQRModel.ValidationResponse> {
        // Returns the raw Response, so the caller must check isSuccessful before reading the body.
        return nqrRemoteDataSource.validateCode(nqrValidationDetails, token, signature)
    }

    override suspend fun makePayment(
        nqrPaymentRequestDetails: NQRModel.PaymentRequest,
        token: String,
        signature: String
    ): Response<NQRModel.PaymentResponse> {
        return nqrRemoteDataSource.makePayment(nqrPaymentRequestDetails, token, signature)
    }

    override suspend fun generateStaticCode(
        nqrStaticDetails: NQRModel.StaticCodeRequest,
        token: String,
        signature: String
    ): Response<NQRModel.StaticCodeResponse> {
        // Static and dynamic code requests go to separate data source methods. This class never
        // chooses between them; the caller does.
        return nqrRemoteDataSource.generateStaticCode(nqrStaticDetails, token, signature)
    }

    override suspend fun generateDynamicCode(
        nqrDynamicDetails: NQRModel.DynamicCodeRequest,
        token: String,
        signature: String
    ): Response<NQRModel.DynamicCodeResponse> {
        return nqrRemoteDataSource.generateDynamicCode(nqrDynamicDetails, token, signature)
    }

}
