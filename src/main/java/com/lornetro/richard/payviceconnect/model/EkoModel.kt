/*
 * Holds Gson request and response shapes for a meter lookup and payment flow. The lookup request
 * carries only a meter, and the pay request adds amount, terminal, user, credential and Pfm
 * fields. Fields marked @Expose are included only when Gson is configured to honor that
 * annotation.
 */
package com.lornetro.richard.payviceconnect.model

import com.google.gson.annotations.Expose
import java.io.Serializable

/**
 * Has no members of its own and only groups the nested classes.
 */
class EkoModel {

    data class EkoLookupDetails(
        @Expose val meter: String
    )

    /**
     * Password and pin may be null, and pfm is a var, so it can be replaced after construction.
     */
    data class EkoPayDetails(
        @Expose val meter: String,
        @Expose val accountType: String,
        @Expose val amount: String,
        @Expose val terminal_id: String,
        @Expose val phone: String,
        @Expose val user_id: String,
        @Expose val type: String,
        @Expose val password: String?,
        @Expose val pin: String?,
        @Expose val channel: String,
        @Expose val clientReference: String,
        @Expose var pfm: Pfm
    )

    /**
     * Implements Serializable so Java serialization can carry a lookup result, and every text
     * field may be null.
     */
    data class EkoLookUpResponse (
        @Expose val accountNumber: String?,
        @Expose val account_type: String?,
        @Expose val address : String?,
        @Expose val minimumPayableAmount: String?,
        @Expose val businessDistrict: String?,
        @Expose val meterNumber: String?,
        @Expose val name: String?,
        @Expose val status: Int,
        @Expose val error : Boolean,
        @Expose val message : String,
        @Expose val response : String?
    ) : Serializable {
        /**
         * The default marks failure, with error true, status 0 and empty strings.
         */
        constructor() : this(
            "", "", "", "", "", "", "", 0,
            true, "","")
    }

    data class EkoPayResponse (
        @Expose val error : Boolean,
        @Expose val status: Int,
        @Expose val customerId: String,
        @Expose val amount : String,
        @Expose val date : String,
        @Expose val account_type: String,
        @Expose val address : String,
        @Expose val customerBusinessUnit: String,
        @Expose val customerMeterNumber: String,
        @Expose val payer: String,
        @Expose val ref: String,
        @Expose val message: String,
        @Expose val token: String,
        @Expose val orderId: String,
        @Expose val transactionID: String,
        @Expose val type: String,
        @Expose val reversal: Boolean,
        @Expose val reason: String,
        @Expose val description: String
    ) {
        /**
         * The default likewise sets error true and status 0, and also sets reversal true.
         */
        constructor() : this(
            true,0, "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", true, "","")
    }
}
