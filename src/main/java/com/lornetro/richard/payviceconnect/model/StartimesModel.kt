/*
 * Smart-card lookup and payment shapes whose property names are the JSON keys. lookupRequest uses
 * camelCase terminalId and userId where some other models use terminal_id and user_id.
 * lookupResponse returns productCode and bouquet under the same names payRequest sends. Replies
 * default every property, and error starts true.
 */
package com.lornetro.richard.payviceconnect.model

import com.google.gson.annotations.Expose
import java.io.Serializable

class StartimesModel {

    data class lookupRequest(
        @Expose val merchantCode: String,
        @Expose val terminalId: String,
        @Expose val userId: String,
        @Expose val userType: String,
        @Expose val smartCardCode: String
    )

    /**
     * balance is a string as sent; nothing here converts it.
     */
    data class lookupResponse(
        @Expose var status: Int = 0,
        @Expose var error: Boolean = true,
        @Expose var message: String = "",
        @Expose var smartCardCode: String = "",
        @Expose var customerName: String = "",
        @Expose var balance: String = "",
        @Expose var bouquet: String = "",
        @Expose var productCode: String = ""
    ) : Serializable

    /** amount is in kobo. */
    data class payRequest(
        @Expose val terminalId: String,
        @Expose val userId: String,
        @Expose val password: String,
        @Expose val type: String,
        @Expose val channel: String,
        @Expose val smartCardCode: String,
        @Expose val customerName: String,
        @Expose val phone: String,
        @Expose val productCode: String,
        @Expose val bouquet: String,
        @Expose val amount: Int,
        @Expose val paymentMethod: String,
        @Expose val pin: String,
        @Expose val clientReference: String?,
        @Expose var pfm: Pfm
    )

    /**
     * amount comes back as a string, while payRequest sends it as an Int of kobo, whose range tops
     * out at 2,147,483,647 kobo.
     */
    data class payResponse(
        @Expose var status: Int = 0,
        @Expose var error: Boolean = true,
        @Expose var message: String = "",
        @Expose var smartCardCode: String = "",
        @Expose var customerName: String = "",
        @Expose var bouquet: String = "",
        @Expose var amount: String = "",
        @Expose var reference: String = "",
        @Expose var transactionID: String = ""
    ) : Serializable
}
