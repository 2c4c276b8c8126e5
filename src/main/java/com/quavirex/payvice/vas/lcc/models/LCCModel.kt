/*
 * Groups the request and response shapes for account lookup and payment under one holder class. A
 * validation request carries account and channel, and its reply wraps LccLookupData. A payment
 * request's reply wraps LccPaymentData, and each reply adds a message and a responseCode. Defaults
 * fill fields missing from a reply, mostly with the text N/A or zero.
 */
package com.quavirex.payvice.vas.lcc.models

import java.io.Serializable

class LCCModel {
    /**
     * account and channel are mutable, so one instance can be edited before sending; version keeps
     * its default unless the caller passes another.
     */
    class LCCAccountValidation(var account: String, var channel : String, val version : String = "3.3.1")

    data class LccValidationResponse(val data: LccLookupData, val message: String, val responseCode: String = "N/A"): Serializable

    data class LCCPaymentResponse(val data: LccPaymentData, val message: String, val responseCode: String = "N/A"): Serializable

    data class LccPaymentRequest(val amount : String, val clientReference : String, val customerName : String, val paymentMethod : String, val phone : String, val pin: String, val imei: String, val locationData: String, val productCode : String): Serializable

    /**
     * error defaults to true, so a reply that omits the flag reads as failed; reversal defaults to
     * false.
     */
    data class LccPaymentData(
        val account: String = "N/A",
        val amount: Int = 0,
        val channel: String = "N/A",
        val clientReference: String = "N/A",
        val date: String = "N/A",
        val description: String = "N/A",
        val error: Boolean = true,
        val message: String = "N/A",
        val name: String = "N/A",
        val paymentLogID: String = "N/A",
        val receipt_no: String = "N/A",
        val ref: String = "N/A",
        val reference: String = "N/A",
        val responseCode: String = "N/A",
        val sequence: String = "N/A",
        val transactionID: String = "N/A",
        val reversal: Boolean = false,
        val type: String = "N/A"): Serializable

        /**
         * error again defaults to true; numeric fields such as amount and total default to 0,
         * which cannot be told apart from a real zero.
         */
        data class LccLookupData(
            val amount: Int = 0,
            val custReference: String = "N/A",
            val customerReferenceAlternate: String = "N/A",
            val customerReferenceDescription: String = "N/A",
            val email: String = "N/A",
            val error: Boolean = true,
            val firstName: String = "N/A",
            val lastName: String = "N/A",
            val merchantReference: String = "N/A",
            val message: String = "N/A",
            val phone: String = "N/A",
            val price: Int = 0,
            val productCode: String = "N/A",
            val quantity: Int = 0,
            val responseCode: String = "N/A",
            val status: Int = 0,
            val subtotal: Int = 0,
            val tax: Int = 0,
            val total: Int = 0)

}
