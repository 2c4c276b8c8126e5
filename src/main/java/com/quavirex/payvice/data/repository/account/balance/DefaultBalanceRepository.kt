/*
 * Implements BalanceRepository as a pass-through. Each request goes unchanged to the remote data
 * source's getAccountBalance, and its Retrofit Response comes back as is.
 */
package com.quavirex.payvice.data.repository.account.balance

import com.quavirex.payvice.account.balance.model.BalanceModel
import com.quavirex.payvice.data.source.remote.account.balance.DefaultBalanceRemoteDataSource

import retrofit2.Response

class DefaultBalanceRepository(private val defaultBalanceRemoteDataSource: DefaultBalanceRemoteDataSource) :
    BalanceRepository {
    override suspend fun getWalletCommissionsBalance(
        accountStatementRequestBody: BalanceModel.AccountStatementRequestBody,
        token: String,
        signature: String
    ): Response<BalanceModel.AccountStatementResponse> {
        // Nothing is caught here, so exceptions from the data source reach the caller.
        return defaultBalanceRemoteDataSource.getAccountBalance(
            accountStatementRequestBody,
            token,
            signature
        )
    }
}
