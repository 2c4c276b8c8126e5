/*
 * Fetches the account balance by delegating a single call to BalanceService.
 */
package com.quavirex.payvice.data.source.remote.account.balance

import com.quavirex.payvice.account.balance.model.BalanceModel
import com.quavirex.payvice.network.service.BalanceService
import retrofit2.Response

class DefaultBalanceRemoteDataSource(private val balanceService: BalanceService) : BalanceRemoteDataSource{

    override suspend fun getAccountBalance(
            accountStatementRequestBody: BalanceModel.AccountStatementRequestBody,
            token: String,
            signature: String
    ): Response<BalanceModel.AccountStatementResponse> {


        // The service takes token and signature first and the body last, which reverses the order
        // used by this method.
        return balanceService.getAccountStatement(token, signature, accountStatementRequestBody)
    }
}
