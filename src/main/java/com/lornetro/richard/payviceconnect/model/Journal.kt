package com.lornetro.richard.payviceconnect.model

import com.google.gson.annotations.Expose

/**
 * One journal entry: the product sold and, for card payments, the card host's reply. Fields a
 * wallet payment has no value for stay empty.
 */
data class Journal(
    @Expose var product: String = "",
    @Expose var terminalId: String = "",
    @Expose var merchantId: String = "",
    @Expose var stan: String = "",
    @Expose var rrn: String = "",
    @Expose var authCode: String = "",
    @Expose var maskedPan: String = "",
    @Expose var cardHolder: String = "",
    @Expose var amount: Long = 0,
    @Expose var transactionType: String = "",
    @Expose var responseCode: String = "",
    @Expose var approved: Boolean = false,
    @Expose var reversed: Boolean = false,
    @Expose var time: String = ""
)
