/*
 * Holds JSON request bodies, which callers build positionally, and reply classes that Gson fills
 * in. Every reply property has a default, which also gives Kotlin's no-argument constructor, so
 * keys missing from a reply keep those values. A JSON null is skipped for the Int and Boolean
 * fields but replaces a String default with null. Replies are Serializable, so a parsed result can
 * go in an Intent extra or Bundle. amountPaid alone defaults to "0", so a reply without it still
 * reads as a number; 150000 kobo is 1,500.00 naira.
 */
package com.lornetro.richard.payviceconnect.model

import com.google.gson.annotations.Expose
import java.io.Serializable

class AbujaModel {

    data class LookupDetails(
        @Expose var wallet: String,
        @Expose var username: String,
        @Expose var accountType: String,
        @Expose var account: String,
        @Expose var channel: String
    )

    /**
     * Every property has a default, so error stays true unless the reply sets it to false.
     */
    data class LookUpResponse(
        @Expose var status: Int = 0,
        @Expose var error: Boolean = true,
        @Expose var message: String = "",
        @Expose var description: String = "",
        @Expose var name: String = "",
        @Expose var account: String = "",
        @Expose var type: String = "",
        @Expose var address: String = "",
        @Expose var tariff: String = "",
        @Expose var minimumAmount: String = "",
        @Expose var productCode: String = ""
    ) : Serializable

    /**
     * Positional as DefaultVasActivity builds it: accountType "0" is prepaid, "2" postpaid; amount
     * is in kobo.
     */
    data class PurchaseDetails(
        @Expose var wallet: String,
        @Expose var username: String,
        @Expose var type: String,
        @Expose var accountType: String,
        @Expose var account: String,
        @Expose var channel: String,
        @Expose var phone: String,
        @Expose var amount: String,
        @Expose var productCode: String,
        @Expose var pin: String,
        @Expose var paymentMethod: String,
        @Expose var pfm: Pfm
    )

    /**
     * amountPaid is in kobo, as a String.
     */
    data class PurchaseResponse(
        @Expose var status: Int = 0,
        @Expose var error: Boolean = true,
        @Expose var message: String = "",
        @Expose var description: String = "",
        @Expose var name: String = "",
        @Expose var account: String = "",
        @Expose var type: String = "",
        @Expose var address: String = "",
        @Expose var tariff: String = "",
        @Expose var amountPaid: String = "0",
        @Expose var units: String = "",
        @Expose var token: String = "",
        @Expose var reference: String = "",
        @Expose var transactionID: String = ""
    ) : Serializable
}
