/*
 * Implements HistoryRepository as a thin pass-through to the history remote data source. Each
 * suspend method forwards its body, token and signature unchanged and returns the Retrofit
 * Response it gets back.
 */
package com.quavirex.payvice.data.repository.account.history

import com.quavirex.payvice.account.history.model.TransactionDetailsResponse
import com.quavirex.payvice.account.history.model.TransactionHistoryModel
import com.quavirex.payvice.data.source.remote.account.history.DefaultHistoryRemoteDataSource

import retrofit2.Response

class DefaultHistoryRepository(private val defaultHistoryRemoteDataSource: DefaultHistoryRemoteDataSource) :
    HistoryRepository {
    override suspend fun getAccountHistory(
        historyRequestBody: TransactionHistoryModel.HistoryRequestBody,
        token: String,
        signature: String
    ): Response<TransactionHistoryModel.HistoryTransactionResponse> {
        // Lists history through the data source's getAccountHistory.
        return defaultHistoryRemoteDataSource.getAccountHistory(
            historyRequestBody,
            token,
            signature
        )
    }

    override suspend fun getTransactionDetails(
        historyRequestBody: TransactionHistoryModel.TransactionDetailsBody,
        token: String,
        signature: String
    ): Response<TransactionDetailsResponse> {
        // Fetches details through transactionDetails; errors are not caught and propagate to the
        // caller.
        return defaultHistoryRemoteDataSource.transactionDetails(
            historyRequestBody,
            token,
            signature
        )
    }
}
