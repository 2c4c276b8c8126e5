/*
 * Passes account validation and toll payment requests through to LCCService, with the token and
 * signature first. It returns the service's Retrofit Response untouched, so status and body checks
 * are left to the caller.
 */
package com.quavirex.payvice.data.source.remote.lcc

import com.quavirex.payvice.network.service.LCCService
import com.quavirex.payvice.vas.lcc.models.LCCModel
import retrofit2.Response

class DefaultLCCRemoteDataSource(private val lccService: LCCService) : LCCRemoteDataSource {

    override suspend fun lookupAccountNumber(
        lccAcccountValidation: LCCModel.LCCAccountValidation,
        token: String,
        signature: String
    ): Response<LCCModel.LccValidationResponse> {
        return lccService.validateLCCAccount(token, signature, lccAcccountValidation)
    }

    override suspend fun makeTollPayment(
        lccPaymentRequest: LCCModel.LccPaymentRequest,
        token: String,
        signature: String
    ): Response<LCCModel.LCCPaymentResponse> {
        // Nothing here checks that an account lookup came before the payment, so any order of
        // calls is up to the caller.
        return lccService.payLCCToll(token, signature, lccPaymentRequest)
    }
}
