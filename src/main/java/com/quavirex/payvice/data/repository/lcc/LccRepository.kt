/*
 * Declares two suspend LCC calls, an account lookup and a payment. Each takes a request model plus
 * a token and signature and returns a Retrofit Response.
 */
package com.quavirex.payvice.data.repository.lcc

import com.quavirex.payvice.vas.lcc.models.LCCModel

import retrofit2.Response

/**
 * Outlines the contracts
 */

interface LccRepository {

    suspend fun lccLookUp(
        accountValidetion: LCCModel.LCCAccountValidation,
        token: String,
        signature: String
    ): Response<LCCModel.LccValidationResponse>

    suspend fun lccPayment(
        lccPaymentRequest: LCCModel.LccPaymentRequest,
        token: String,
        signature: String
    ): Response<LCCModel.LCCPaymentResponse>
}
