/*
 * Contract for reading account transactions. Both calls suspend, take a token and signature with a
 * request body, and return the raw Retrofit Response.
 */
package com.quavirex.payvice.data.repository.account.history

import com.quavirex.payvice.account.history.model.TransactionDetailsResponse
import com.quavirex.payvice.account.history.model.TransactionHistoryModel

import retrofit2.Response

interface HistoryRepository {

    /**
     * Returns a list of past transactions for the given request.
     */
    suspend fun getAccountHistory(
        historyRequestBody: TransactionHistoryModel.HistoryRequestBody,
        token: String,
        signature: String
    ): Response<TransactionHistoryModel.HistoryTransactionResponse>

    /**
     * Returns the details of one transaction.
     */
    suspend fun getTransactionDetails(
        historyRequestBody: TransactionHistoryModel.TransactionDetailsBody,
        token: String,
        signature: String
    ): Response<TransactionDetailsResponse>
}
