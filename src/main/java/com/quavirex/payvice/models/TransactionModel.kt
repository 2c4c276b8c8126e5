/*
 * Carries one card transaction's outcome as immutable values, with both the amount and the
 * additional amount held as Long.
 */
package com.quavirex.payvice.models

import com.quavirex.poslib.host.Host
import java.io.Serializable

/**
 * Implementing Serializable allows Java object serialization, which fails at runtime if any
 * field's type, such as the transaction type, is not serializable.
 */
data class TransactionModel(
        val terminalID: String,
        val authID: String,
        val stan: String,
        val rrn: String,
        val cardholderName: String,
        val pan: String,
        val expiryDate: String,
        val amount: Long,
        val additionalAmount: Long,
        val transactionType: Host.TransactionType,
        val responseCode: String,
        val isApproved: Boolean,
        val transactionStatus: String,
        val transactionStatusReason: String,
        val accountType: String,
        val merchantId: String,
        val OFIC: String,
        val ISODateTime: String
) : Serializable
