/*
 * Request and response bodies for the wallet balance query.
 */
package com.quavirex.payvice.account.balance.model

class BalanceModel {
    /**
     * version and channel are sent with these defaults unless the caller passes others.
     */
    data class AccountStatementRequestBody(
        val terminalId: String,
        val userId: String,
        val version: String = "3.3.1",
        val channel: String = "MOBILE"
    )

    data class AccountStatementResponse(
        val data: Data,
        val message: String,
        val responseCode: String
    )

    /**
     * Each amount is text, as the server sends it.
     */
    data class Data(
        val balance: String,
        val ledgerbalance: String,
        val commission: String,
        val onHoldBalance: String
    )
}
