/*
 * Models one page of a transaction history reply as Gson reads it. The page's items are in
 * transactions, its position is given by currentPage, lastPage, perPage and totalCount, and an
 * aggregate is in transactionSummary. A caller can compare currentPage with lastPage to tell
 * whether more pages remain.
 */
package com.quavirex.payvice.account.history.model

import com.google.gson.annotations.SerializedName

/**
 * pageLinks and filters are typed as plain strings, so Gson can only fill them when the JSON holds
 * a string or number under those keys.
 */
data class TransactionDetailsResponse(

    @field:SerializedName("status")
    val status: Int,

    @field:SerializedName("error")
    val error: Boolean,

    @field:SerializedName("message")
    val message: String,

    @field:SerializedName("transactions")
    val transactions: List<Transactions>,

    @field:SerializedName("currentPage")
    val currentPage: Int,

    @field:SerializedName("lastPage")
    val lastPage: Int,

    @field:SerializedName("pageLinks")
    val pageLinks: String,

    @field:SerializedName("perPage")
    val perPage: Int,

    @field:SerializedName("totalCount")
    val totalCount: Int,

    @field:SerializedName("filters")
    val filters: String,

    @field:SerializedName("transactionSummary")
    val transactionSummary: TransactionSummary
)
