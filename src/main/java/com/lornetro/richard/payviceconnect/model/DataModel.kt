/*
 * Request and reply shapes for data plans: a lookup by service returns the plan list, and a
 * subscription body names one plan and a phone. Replies default every property, so a reply with no
 * data key yields an empty list.
 */
package com.lornetro.richard.payviceconnect.model

import com.google.gson.annotations.Expose
import java.io.Serializable

class DataModel {

    data class DataLookUpDetails(
        @Expose val service: String
    )

    /**
     * One data plan; the capitalised names are the JSON keys.
     */
    data class DataResponseElements(
        @Expose var Type: String = "",
        @Expose var Amount: String = "",
        @Expose var Description: String = "",
        @Expose var Code: String = ""
    ) : Serializable

    /**
     * error defaults to true, so a reply lacking it reads as failed.
     */
    data class DataLookUpResponse(
        @Expose var status: Int = 0,
        @Expose var error: Boolean = true,
        @Expose var message: String = "",
        @Expose var service: String = "",
        @Expose var data: List<DataResponseElements> = arrayListOf()
    ) : Serializable

    /**
     * type, amount, description and code have the same names, lowercased, as a
     * DataResponseElements plan. Nullable password, pin and clientReference are left out of the
     * JSON when null under Gson's default settings.
     */
    data class DataSubscriptionDetails(
        @Expose val terminal_id: String,
        @Expose val user_id: String,
        @Expose val password: String?,
        @Expose val pin: String?,
        @Expose val phone: String,
        @Expose val type: String,
        @Expose val amount: String,
        @Expose val description: String,
        @Expose val code: String,
        @Expose val clientReference: String?,
        @Expose var pfm: Pfm
    )

    data class DataSubscriptionResponse(
        @Expose var status: Int = 0,
        @Expose var error: Boolean = true,
        @Expose var message: String = "",
        @Expose var phone: String = "",
        @Expose var amount: String = "",
        @Expose var description: String = "",
        @Expose var reference: String = "",
        @Expose var transactionID: String = "",
        @Expose var date: String = ""
    ) : Serializable
}
