/*
 * Declares two suspend endpoints for transaction history, one for the list and one for the details
 * of a single transaction. Both send token and signature headers with a JSON body.
 */
package com.quavirex.payvice.network.service

import com.quavirex.payvice.account.history.model.TransactionDetailsResponse
import com.quavirex.payvice.account.history.model.TransactionHistoryModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface HistoryService {

    /**
     * This returns the top-level TransactionDetailsResponse, not a type nested in
     * TransactionHistoryModel like the history call.
     */
    @POST("v1/payvice/transaction/details")
    @Headers("Content-Type:application/json")
    suspend fun getTransactionDetails(
            @Header("token") token: String,
            @Header("signature") signature: String,
            @Body historyTransactionBody: TransactionHistoryModel.TransactionDetailsBody
    ): Response<TransactionDetailsResponse>

    /**
     * The request type HistoryRequestBody differs from the details body above, though both are
     * nested in TransactionHistoryModel.
     */
    @POST("v1/payvice/transaction/history")
    @Headers("Content-Type:application/json")
    suspend fun getTransactionHistory(
            @Header("token") token: String,
            @Header("signature") signature: String,
            @Body historyTransactionBody: TransactionHistoryModel.HistoryRequestBody
    ): Response<TransactionHistoryModel.HistoryTransactionResponse>
}
