/*
 * Defines the Gson-mapped bodies for a lookup call and a purchase call. LookupDetails and
 * purchaseDetails are serialized as outgoing requests, and lookUpResponse and purchaseResponse are
 * filled from replies. Every property carries @Expose, so the same fields are written and read
 * whether or not the Gson instance excludes unannotated fields.
 */
package com.lornetro.richard.payviceconnect.model

import com.google.gson.annotations.Expose

import java.util.ArrayList

class PortharcourtModel {

    /**
     * Every parameter has a default, so Kotlin emits a no-argument constructor. Gson builds the
     * object through it and keeps these defaults for keys missing from the JSON, so a reply
     * without an error key reads as error = true and status 0.
     */
    data class lookUpResponse(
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
        @Expose var phone: String = "",
        @Expose var meterNumber: String = "",
        @Expose var customerNumber: String = "",
        @Expose var totalBill: String = "",
        @Expose var ibcName: String = "",
        @Expose var bscName: String = "",
        @Expose var customerPhone: String = "",
        @Expose var customerType: String = "",
        @Expose var currentAmount: String = "",
        @Expose var productCode: String = "")

    /**
     * Only channel has a default, so callers must supply the other five values. Leaving channel
     * out sends "mobile".
     */
    data class LookupDetails(
        @Expose var terminalId: String,
        @Expose var wallet: String,
        @Expose var username: String,
        @Expose var type: String,
        @Expose var channel: String = "mobile",
        @Expose var account: String
    )

    /**
     * Defaults work as in lookUpResponse. A missing error key stays true, a missing reversal stays
     * false, and a missing details key leaves an empty list instead of null.
     */
    data class purchaseResponse(

        @Expose var status: Int = 0,
        @Expose var error: Boolean = true,
        @Expose var message: String = "",
        @Expose var description: String = "",
        @Expose var name: String = "",
        @Expose var account: String = "",
        @Expose var type: String = "",
        @Expose var productCode: String = "",
        @Expose var externalReference: String = "",
        @Expose var transactionID: String = "",
        @Expose var value: String = "",
        @Expose var meterNumber: String = "",
        @Expose var customerNumber: String = "",
        @Expose var receiptNumber: String = "",
        @Expose var paymentDate: String = "",
        @Expose var amount: String = "",
        @Expose var arrears: String = "",
        @Expose var token: String = "",
        @Expose var tariff: String = "",
        @Expose var address: String = "",
        @Expose var reference: String = "",
        @Expose var unit_value: String = "",
        @Expose var details: ArrayList<Details> = arrayListOf(),
        @Expose var reversal: Boolean = false,
        @Expose var wallet: String = "",
        @Expose var username: String = "")

    /**
     * Amount and the other values are carried as plain strings and written as given. Only channel
     * is optional, and it defaults to "mobile".
     */
    data class purchaseDetails (
        @Expose var terminalId: String,
        @Expose var wallet: String,
        @Expose var username: String,
        @Expose var password: String,
        @Expose var pin: String,
        @Expose var type: String,
        @Expose var channel: String = "mobile",
        @Expose var account: String,
        @Expose var amount: String,
        @Expose var phone: String,
        @Expose var productCode: String,
        @Expose var customerName: String,
        @Expose var paymentMethod: String,
        @Expose var clientReference: String,
        @Expose var pfm: Pfm
    )

}
