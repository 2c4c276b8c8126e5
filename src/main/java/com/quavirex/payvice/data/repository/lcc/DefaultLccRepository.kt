/*
 * Implements LccRepository as a stateless pass-through to DefaultLCCRemoteDataSource. It offers an
 * account lookup and a toll payment, and each forwards its model, token and signature and returns
 * the Response untouched.
 */
package com.quavirex.payvice.data.repository.lcc

import com.quavirex.payvice.data.source.remote.lcc.DefaultLCCRemoteDataSource
import com.quavirex.payvice.vas.lcc.models.LCCModel

import retrofit2.Response

/**
 * Instill the implementation for data handling
 * @property defaultLCCRemoteDataSource DefaultLCCRemoteDataSource
 * @constructor
 */
class DefaultLccRepository(
    private val defaultLCCRemoteDataSource: DefaultLCCRemoteDataSource
) :
    LccRepository {

    override suspend fun lccLookUp(
        accountValidetion: LCCModel.LCCAccountValidation,
        token: String,
        signature: String
    ): Response<LCCModel.LccValidationResponse> {
        // Delegates to lookupAccountNumber. Nothing is caught here, so errors thrown there
        // propagate.
        return defaultLCCRemoteDataSource.lookupAccountNumber(
            accountValidetion, token, signature
        )
    }

    override suspend fun lccPayment(
        lccPaymentRequest: LCCModel.LccPaymentRequest,
        token: String,
        signature: String
    ): Response<LCCModel.LCCPaymentResponse> {
        // Delegates to makeTollPayment with the arguments exactly as given.
        return defaultLCCRemoteDataSource.makeTollPayment(
            lccPaymentRequest, token, signature
        )
    }
}
