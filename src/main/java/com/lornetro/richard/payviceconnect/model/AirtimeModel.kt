package com.lornetro.richard.payviceconnect.model

import com.google.gson.annotations.Expose
import java.io.Serializable

class AirtimeModel {

    /**
     * Property names are the JSON keys. The same body buys VTU airtime and airtime PINs.
     */
    data class AirtimeRequestDetails(
        @Expose val terminal_id: String,
        @Expose val user_id: String,
        @Expose val amount: String,
        @Expose val phone: String,
        @Expose val service: String,
        @Expose val pin: String?,
        @Expose val password: String?,
        @Expose val clientReference: String?,
        @Expose var pfm: Pfm
    )

    /**
     * Every property has a default, so Gson keeps error = true for a reply that does not set it.
     */
    data class AirtimeResponse(
        @Expose var status: Int = 0,
        @Expose var error: Boolean = true,
        @Expose var message: String = "",
        @Expose var phone: String = "",
        @Expose var amount: String = "",
        @Expose var service: String = "",
        @Expose var reference: String = "",
        @Expose var transactionID: String = "",
        @Expose var date: String = ""
    ) : Serializable

    data class AirtimePinResponse(
        @Expose var status: Int = 0,
        @Expose var error: Boolean = true,
        @Expose var message: String = "",
        @Expose var amount: String = "",
        @Expose var service: String = "",
        @Expose var pin: String = "",
        @Expose var serial: String = "",
        @Expose var expiry: String = "",
        @Expose var reference: String = "",
        @Expose var transactionID: String = "",
        @Expose var date: String = ""
    ) : Serializable
}
