/*
 * Lookup and payment shapes for one account flow. LookupRequest and PayRequest are serialized by
 * Gson, while LookupResponse and PayResponse are filled by it, with every property defaulted so
 * missing keys keep their defaults and error starts true. PayRequest's password and pin are
 * non-null, so a caller must supply strings for them. Only clientReference may be null, and Gson's
 * default settings then omit it.
 */
package com.lornetro.richard.payviceconnect.model

import com.google.gson.annotations.Expose
import java.io.Serializable

class EnuguModel {

    /**
     * Field order here puts channel before account, unlike AbujaModel.LookupDetails, and a
     * positional call must follow this order.
     */
    data class LookupRequest(
        @Expose var wallet: String,
        @Expose var username: String,
        @Expose var type: String,
        @Expose var channel: String,
        @Expose var account: String
    )

    /**
     * Every property has a default, so error stays true unless the reply sets it to false.
     */
    data class LookupResponse(
        @Expose var status: Int = 0,
        @Expose var error: Boolean = true,
        @Expose var message: String = "",
        @Expose var description: String = "",
        @Expose var name: String = "",
        @Expose var account: String = "",
        @Expose var type: String = "",
        @Expose var address: String = "",
        @Expose var tariff: String = "",
        @Expose var arrears: String = "",
        @Expose var minimumAmount: String = "",
        @Expose var productCode: String = ""
    ) : Serializable

    /**
     * Positional as DefaultVasActivity builds it; amount is in kobo.
     */
    data class PayRequest(
        @Expose var wallet: String,
        @Expose var username: String,
        @Expose var password: String,
        @Expose var type: String,
        @Expose var channel: String,
        @Expose var account: String,
        @Expose var amount: String,
        @Expose var phone: String,
        @Expose var productCode: String,
        @Expose var customerName: String,
        @Expose var paymentMethod: String,
        @Expose var pin: String,
        @Expose var clientReference: String?,
        @Expose var pfm: Pfm
    )

    /**
     * One reply shape holds arrears, invoiceNumber, token and unit_value together, and any key a
     * reply leaves out stays an empty string. amount defaults to an empty string, so a reply
     * without it gives no number to parse.
     */
    data class PayResponse(
        @Expose var status: Int = 0,
        @Expose var error: Boolean = true,
        @Expose var message: String = "",
        @Expose var description: String = "",
        @Expose var name: String = "",
        @Expose var account: String = "",
        @Expose var type: String = "",
        @Expose var address: String = "",
        @Expose var tariff: String = "",
        @Expose var arrears: String = "",
        @Expose var invoiceNumber: String = "",
        @Expose var amount: String = "",
        @Expose var token: String = "",
        @Expose var unit_value: String = "",
        @Expose var reference: String = "",
        @Expose var transactionID: String = ""
    ) : Serializable
}
