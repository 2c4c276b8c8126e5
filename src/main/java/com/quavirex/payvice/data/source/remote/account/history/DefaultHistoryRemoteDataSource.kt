/*
 * Forwards account-history and transaction-detail requests to HistoryService and adds no logic of
 * its own. Each method takes the request body first and passes token, signature and body to the
 * service in that order. The service's retrofit2.Response comes back unchanged, and nothing is
 * kept between calls.
 */
package com.quavirex.payvice.data.source.remote.account.history

import com.quavirex.payvice.account.history.model.TransactionDetailsResponse
import com.quavirex.payvice.account.history.model.TransactionHistoryModel.HistoryRequestBody
import com.quavirex.payvice.account.history.model.TransactionHistoryModel.HistoryTransactionResponse
import com.quavirex.payvice.account.history.model.TransactionHistoryModel.TransactionDetailsBody
import com.quavirex.payvice.network.service.HistoryService

import retrofit2.Response

/**
 * Both overrides narrow the interface's nullable return type to a non-null Response, but callers
 * that hold a HistoryRemoteDataSource still see the nullable type.
 */
class DefaultHistoryRemoteDataSource(private val historyService: HistoryService) :
        HistoryRemoteDataSource {

    override suspend fun getAccountHistory(
        transactionHistoryRequestBody: HistoryRequestBody,
        token: String,
        signature: String
    ): Response<HistoryTransactionResponse> {
        return historyService.getTransactionHistory(token, signature, transactionHistoryRequestBody)
    }

    override suspend fun transactionDetails(
        transactionHistoryRequestBody: TransactionDetailsBody,
        token: String,
        signature: String
    ): Response<TransactionDetailsResponse> {

        return historyService.getTransactionDetails(token, signature, transactionHistoryRequestBody)

    }
}
