/*
 * Request body and reply for a payment status query. The request's password may be null, which
 * Gson's default settings then leave out. The reply defaults every property, so error reads true
 * until the server sets it and token stays empty when none is returned.
 */
package com.lornetro.richard.payviceconnect.model

import com.google.gson.annotations.Expose
import java.io.Serializable

class Requery {

    /** Asks for the outcome of an earlier payment by its client reference. */
    data class Request(
        @Expose val wallet: String,
        @Expose val username: String,
        @Expose val password: String?,
        @Expose val clientReference: String
    )

    data class Response(
        @Expose var status: Int = 0,
        @Expose var error: Boolean = true,
        @Expose var message: String = "",
        @Expose var description: String = "",
        @Expose var product: String = "",
        @Expose var amount: String = "",
        @Expose var token: String = "",
        @Expose var reference: String = "",
        @Expose var transactionID: String = ""
    ) : Serializable
}
