/*
 * The contract for fetching an account balance through a remote statement request, with token and
 * signature.
 */
package com.quavirex.payvice.data.source.remote.account.balance

import com.quavirex.payvice.account.balance.model.BalanceModel
import retrofit2.Response

interface BalanceRemoteDataSource {
    suspend fun getAccountBalance(
            accountStatementRequestBody: BalanceModel.AccountStatementRequestBody,
            token: String,
            signature: String
    ): Response<BalanceModel.AccountStatementResponse>
}
