/*
 * Declares the remote contract for reading transaction history and the details of one transaction,
 * with each call carrying a token and signature supplied by the caller.
 */
package com.quavirex.payvice.data.source.remote.account.history

import com.quavirex.payvice.account.history.model.TransactionDetailsResponse
import com.quavirex.payvice.account.history.model.TransactionHistoryModel.HistoryRequestBody
import com.quavirex.payvice.account.history.model.TransactionHistoryModel.HistoryTransactionResponse
import com.quavirex.payvice.account.history.model.TransactionHistoryModel.TransactionDetailsBody

import retrofit2.Response

interface HistoryRemoteDataSource {
    /**
     * The return types are nullable, so callers check for null first and then check the Response's
     * status before reading body(), which can itself be null.
     */
    suspend fun getAccountHistory(
        transactionHistoryRequestBody: HistoryRequestBody,
        token: String,
        signature: String
    ): Response<HistoryTransactionResponse>?

    suspend fun transactionDetails(
        transactionHistoryRequestBody: TransactionDetailsBody,
        token: String,
        signature: String
    ): Response<TransactionDetailsResponse>?
}
