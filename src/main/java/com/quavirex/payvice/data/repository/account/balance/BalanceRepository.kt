/*
 * Contract for fetching the wallet commissions balance: a suspend call that takes the request
 * body, token and signature and returns the raw Retrofit response.
 */
package com.quavirex.payvice.data.repository.account.balance

import com.quavirex.payvice.account.balance.model.BalanceModel

import retrofit2.Response

interface BalanceRepository {
    suspend fun getWalletCommissionsBalance(
        accountStatementRequestBody: BalanceModel.AccountStatementRequestBody,
        token: String,
        signature: String
    ): Response<BalanceModel.AccountStatementResponse>
}
