/*
 * Data shapes for a customer lookup and a payment, each in a prepaid form keyed by meter and a
 * postpaid form keyed by account, plus one lookup response and one payment response. Request
 * classes carry terminal and user credentials, a channel and fixed default codes such as type
 * "getcus". The two response classes implement Serializable and supply no-argument constructors
 * with placeholder values. Every property carries Gson's @Expose, which matters only when the Gson
 * instance is built to exclude fields without that annotation.
 */
package com.lornetro.richard.payviceconnect.model

import com.google.gson.annotations.Expose
import java.io.Serializable

/**
 * Holds no state of its own and only groups the nested classes, which callers name as
 * IkejaModel.X.
 */
class IkejaModel {
    /**
     * Because channel has no default and comes after the defaulted fields, a call that leaves out
     * type, service_type or service must pass channel by name.
     */
    data class IkejaLookupDetailsPrepaid(
        @Expose
        val terminal_id: String,
        @Expose
        val terminal: String,
        @Expose
        val user_id: String,
        @Expose
        val password: String,
        @Expose
        val meter: String?,
        @Expose
        val type: String = "getcus",
        @Expose
        val service_type: String = "vend",
        @Expose
        val service: String = "token",
        @Expose
        val channel: String)

    /**
     * Matches the prepaid lookup except that account replaces meter, so the two serialize to the
     * same keys apart from that one.
     */
    data class IkejaLookupDetailsPostPaid(
        @Expose
        val terminal_id: String,
        @Expose
        val terminal: String,
        @Expose
        val user_id: String,
        @Expose
        val password: String,
        @Expose
        val account: String?,
        @Expose
        val type: String = "getcus",
        @Expose
        val service_type: String = "vend",
        @Expose
        val service: String = "token",
        @Expose
        val channel: String)


    data class IkejaLookupResponse(
        @Expose
        val error: Boolean,
        @Expose
        val message: String?,
        @Expose
        val date: String?,
        @Expose
        val ref: String?,
        @Expose
        val name: String?,
        @Expose
        val address: String,
        @Expose
        val agent: String?


    ) :Serializable{
        /**
         * Builds an instance with error = true and empty strings, so an instance created this way
         * and not yet filled from a response reads as a failed lookup.
         */
        constructor():this(true, "", "", "", "", "", "")
    }

    /**
     * Unlike the lookup classes, only type has a default here, so service_type and service must
     * always be given; pfm is var and can be reassigned after construction.
     */
    data class IkejaPayDetailsPrepaid(
        @Expose
        val terminal_id: String,
        @Expose
        val terminal: String,
        @Expose
        val user_id: String,
        @Expose
        val password: String,
        @Expose
        val meter: String,
        @Expose
        val amount: String,
        @Expose
        val phone: String,
        @Expose
        val pin: String?,
        @Expose
        val type: String = "getcus",
        @Expose
        val service_type: String,
        @Expose
        val service: String,
        @Expose
        val clientReference: String,
        @Expose
        val channel: String,
        @Expose
        var  pfm:Pfm
        )

    /**
     * Same fields as the prepaid payment, with account in place of meter.
     */
    data class IkejaPayDetailsPostPaid(
        @Expose
        val terminal_id: String,
        @Expose
        val terminal: String,
        @Expose
        val user_id: String,
        @Expose
        val password: String,
        @Expose
        val account: String,
        @Expose
        val amount: String,
        @Expose
        val phone: String,
        @Expose
        val pin: String?,
        @Expose
        val type: String = "getcus",
        @Expose
        val service_type: String,
        @Expose
        val service: String,
        @Expose
        val clientReference: String,
        @Expose
        val channel: String,
        @Expose
        var  pfm:Pfm


        )

    data class IkejaPayResponse(
        @Expose
        val status: Int,
        @Expose
        val error: Boolean,
        @Expose
        val message: String,
        @Expose
        val date:String,
        @Expose
        val ref: String,

        @Expose
        val token: String?,
        @Expose
        val address: String,
        @Expose
        val payer: String?,
        @Expose
        val amount: String?,
        @Expose
        val account_type: String?,
        @Expose
        val client_id: String?,
        @Expose
        val sgc: String?,
        @Expose
        val msno: String?,
        @Expose
        val tran_id: String?,
        @Expose
        val krn: String?,
        @Expose
        val ti: String?,

        @Expose
        val tt: String?,
        @Expose
        val unit: String?,
        @Expose
        val unit_value: String?,
        @Expose
        val unit_cost: String?,
        @Expose
        val vat: String?,


        @Expose
        val transactionID: String?,
        @Expose
        val transactionDebitTransactionId: String?,
        @Expose
        val transactionDateTime: String?,
        @Expose
        val transactionUniqueNumber: String?,
        @Expose
        val response_code: String?,
        @Expose
        val rrn: String?,
        @Expose
        val agent: String?

    ) :Serializable{
        // Passes status 0, error true and then one empty string for each remaining property in
        // declared order, so adding, removing or reordering a property means changing this
        // argument list too.
        constructor():this(0,true, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "")
    }
}
