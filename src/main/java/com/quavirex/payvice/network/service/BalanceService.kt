/*
 * Declares a single suspend endpoint that posts an AccountStatementRequestBody to the wallet
 * balance path. The path has no leading slash, so Retrofit appends it to whatever base URL built
 * the instance; no factory is declared here.
 */
package com.quavirex.payvice.network.service

import com.quavirex.payvice.account.balance.model.BalanceModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface BalanceService{
    @POST("vas/wallet/balance")
    @Headers("Content-Type:application/json")
    suspend fun getAccountStatement(
        @Header("token") token: String,
        @Header("signature") signature: String,
        @Body accountStatementRequestBody: BalanceModel.AccountStatementRequestBody
    ): Response<BalanceModel.AccountStatementResponse>
}
