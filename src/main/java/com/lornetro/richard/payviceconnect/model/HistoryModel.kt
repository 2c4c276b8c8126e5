/*
 * Reply shapes for an agent's transaction history: a list call and a single-transaction call both
 * return Transaction records. Every property is defaulted, so absent keys keep empty values and
 * error starts true.
 */
package com.lornetro.richard.payviceconnect.model

import com.google.gson.annotations.Expose
import java.io.Serializable

class HistoryModel {

    /** One transaction of an agent's history. */
    data class Transaction(
        @Expose var transactionID: String = "",
        @Expose var product: String = "",
        @Expose var account: String = "",
        @Expose var amount: String = "",
        @Expose var status: String = "",
        @Expose var reference: String = "",
        @Expose var date: String = ""
    ) : Serializable

    data class fetchHistoryResponse(
        @Expose var status: Int = 0,
        @Expose var error: Boolean = true,
        @Expose var message: String = "",
        @Expose var transactions: List<Transaction> = arrayListOf()
    ) : Serializable

    /**
     * transaction defaults to an empty Transaction, so a reply without that key still gives a
     * non-null object whose fields are all empty.
     */
    data class TransactionDetailsResponse(
        @Expose var status: Int = 0,
        @Expose var error: Boolean = true,
        @Expose var message: String = "",
        @Expose var transaction: Transaction = Transaction()
    ) : Serializable
}
