/*
 * Declares two suspend remote calls, account lookup and toll payment. Each takes a request model
 * with a token and a signature and returns a Retrofit Response.
 */
package com.quavirex.payvice.data.source.remote.lcc

import com.quavirex.payvice.vas.lcc.models.LCCModel
import retrofit2.Response

interface LCCRemoteDataSource {

    suspend fun lookupAccountNumber(
        lccAcccountValidation: LCCModel.LCCAccountValidation,
        token: String,
        signature: String
    ): Response<LCCModel.LccValidationResponse>

    suspend fun makeTollPayment(
        lccPaymentRequest: LCCModel.LccPaymentRequest,
        token: String,
        signature: String
    ): Response<LCCModel.LCCPaymentResponse>
}
