/*
 * Data holders for an account lookup and a payment exchange. A lookup request sends wallet,
 * username, type, channel and account, and its response returns details such as name, amounts and
 * product code. A pay request carries credentials, account, amount and a client reference, and the
 * pay response returns a reference, status and token details. Every field carries Gson's @Expose,
 * so it is serialized when Gson is set to honor that annotation.
 */
package com.lornetro.richard.payviceconnect.model

import com.google.gson.annotations.Expose

/**
 * The nested classes are not inner, so each is built without an IbadanModel instance; the outer
 * class only groups them.
 */
class IbadanModel {
    data class IbLookupRequest(
        @Expose var wallet: String,
        @Expose var username: String,
        @Expose var type: String,
        @Expose var channel: String,
        @Expose var account: String
    )

    data class IbLookupResponse(
        @Expose var status: Int,
        @Expose var error: Boolean,
        @Expose var message: String,
        @Expose var description: String,
        @Expose var name: String,
        @Expose var account: String,
        @Expose var type: String,
        @Expose var paymentType: String,
        @Expose var amount: Double,
        @Expose var minimumAmount: Double,
        @Expose var outstandingAmount: Double,
        @Expose var phone: String,
        @Expose var email: String,
        @Expose var tarrifCode: String,
        @Expose var thirdPartyCode: String,
        @Expose var productCode: String
    ){
        /**
         * The no-argument form starts as an error result (error true, status 0), with empty
         * strings and zero amounts until real values are set.
         */
        constructor(): this(0,true,"","","", "","","",0.0,0.0,0.0,"", "","","","")
    }

    /**
     * channel defaults to "mobile", but parameters without defaults follow it, so callers must use
     * named arguments to leave it out.
     */
    data class IbPayRequest(
        @Expose var wallet: String,
        @Expose var username: String,
        @Expose var password: String,
        @Expose var pin: String,
        @Expose var type: String,
        @Expose var channel : String = "mobile",
        @Expose var account: String,
        @Expose var amount: String,
        @Expose var phone: String,
        @Expose var productCode: String,
        @Expose var customerName: String,
        @Expose var paymentMethod: String,
        @Expose val clientReference: String,
        @Expose var pfm: Pfm
    )

    data class IbPayResponse(
        @Expose var reference: String,
        @Expose var status: Int,
        @Expose var error: Boolean,
        @Expose var message: String,
        @Expose var description: String,
        @Expose var name: String,
        @Expose var account: String,
        @Expose var amount: Double,
        @Expose var type: String,
        @Expose var value: Int,
        @Expose var token: String,
        @Expose var tokenDataType: String,
        @Expose var tokenDataToken: String,
        @Expose var tokenDetailsRate: String,
        @Expose var tokenDetailsAmount: String,
        @Expose var tokenDetailsKind: String,
        @Expose var tokenDetailsDescription: String,
        @Expose var tokenDetailsTaxAmount: String,
        @Expose var vat: String,
        @Expose var tokenDetailsSGC: String,
        @Expose var tokenDetailsKWH: String,
        @Expose var unit_value: String,
        @Expose var productCode: String,
        @Expose var externalReference: String,
        @Expose var transactionID: String
    ){
        // The no-argument form marks the result as an error with status 1 and value 1, and sets
        // amount to 0.0 and every string to empty.
        constructor(): this("",1, true, "","", "",
            "",0.0,"",1, "",
            "","","", "","",
            "","", "","","",
            "","","","")
    }
}
