/*
 * Defines the request and response shapes for buying electricity and looking up a meter. Requests
 * carry caller-supplied strings, and MeterLookupRequest alone fills in a default version of
 * "3.3.1". Every field of each response type has a default: strings use "N/A", numbers use 0 and
 * error flags use true. The nested payload defaults to an empty ResponseData or Data. So a
 * response built without arguments, or by a JSON adapter that honours Kotlin defaults, holds
 * placeholders rather than nulls, and it reads as an error until error is set to false.
 */
package com.quavirex.payvice.vas.electricity.model

import com.squareup.moshi.Json

/**
 * Has no members of its own and serves only as a namespace, so callers write
 * ElectricityModel.PaymentRequest and similar. The types inside are nested, not inner, so they can
 * be created without an ElectricityModel instance. Data is a plain class, unlike its neighbours,
 * so it has no generated equals, copy or toString, and two lookups with the same values compare
 * unequal. In ResponseData only reversal is a var and can be changed after parsing. TokenList has
 * no defaults and types each token as Any?, so every slot must be passed and cast before use.
 */
class ElectricityModel {

    /**
     * Description: Data class for payment request
     * */
    data class PaymentRequest (val service: String,
                               val productCode: String,
                               val paymentMethod: String,
                               val customerPhoneNumber : String,
                               val pin: String,
                               val imei: String,
                               val locationData: String,
                               val clientReference: String
    )


    /**
     * Description: Data class for payment response
     * */

    data class PaymentResponse(
        @Json(name = "responseCode") val responseCode: String = "N/A",
        @Json(name = "message") val message: String = "N/A",
        @Json(name = "data") val data: ResponseData = ResponseData()
    )


    /**
     * Description: Data class for meter lookup request
     * */

    data class MeterLookupRequest(@Json(name = "meterNo") val meterNo: String,
                                  @Json(name = "accountType") val accountType: String,
                                  @Json(name = "service") val service: String,
                                  @Json(name = "amount") val amount: String,
                                  @Json(name = "channel") val channel: String,
                                  val version: String = "3.3.1"
    )

    /**
     * Description: Data class for meter lookup response
     * */

    data class MeterLookupResponse(
        @Json(name = "responseCode") val responseCode: String  = "N/A",
        @Json(name = "message") val message: String = "N/A",
        @Json(name = "data") val data: Data = Data()
    )


    /**
     * Description: Data class for meter buy response data
     * */
    data class ResponseData(

        val account: String = "N/A",
        val accountNumber: String = "N/A",
        val address: String = "N/A",
        val amount: Int = 0,
        val businessUnit: String = "N/A",
        val businessUnitId: String = "N/A",
        val clientReference: String = "N/A",
        val costofunit: String = "N/A",
        val customerArrears: String = "N/A",
        val description: String = "N/A",
        val email: String = "N/A",
        val error: Boolean = true,
        val externalReference: String = "N/A",
        val lastTransactionDate: String = "N/A",
        val merchantId: String = "N/A",
        val message: String = "N/A",
        val minimumPurchase: String = "N/A",
        val name: String = "N/A",
        val paidamount: String = "N/A",
        val phone: String = "N/A",
        val recieptNumber: String = "N/A",
        val reference: String = "N/A",
        val responseCode: String = "N/A",
        val sequence: String = "N/A",
        val tariff: String = "N/A",
        val tokenList: String = "N/A",
        val tariffCode: String = "N/A",
        val token: String = "N/A",
        val transactionDate: String = "N/A",
        val transactionReference: String = "N/A",
        val transactionStatus: String = "N/A",
        val TransactionID: String = "N/A",
        val type: String = "N/A",
        val undertaking: String = "N/A",
        val units: String = "N/A",
        val unit_value: String = "N/A",
        val vat: String = "N/A",
        var reversal: Boolean = false
    )

    /**
     * Description: Model for meter lookup response data
     * */

    class Data(@Json(name = "error") val error: Boolean = true,
                    @Json(name = "message") val message: String = "N/A",
                    @Json(name = "customerId") val customerId: String = "N/A",
                    @Json(name = "name") val name: String = "N/A",
                    @Json(name = "meterNumber") val meterNumber: String = "N/A",
                    @Json(name = "accountNumber") val accountNumber: String = "N/A",
                    @Json(name = "businessUnit") val businessUnit: String = "N/A",
                    @Json(name = "businessUnitId") val businessUnitId: String = "N/A",
                    @Json(name = "undertaking") val undertaking: String = "N/A",
                    @Json(name = "phone") val phone: String = "N/A",
                    @Json(name = "arrears") val arrears: String = "N/A",
                    @Json(name = "address") val address: String = "N/A",
                    @Json(name = "email") val email: String = "N/A",
                    @Json(name = "lastTransactionDate") val lastTransactionDate: String = "N/A",
                    @Json(name = "minimumPurchase") val minimumPurchase: String = "N/A",
                    @Json(name = "customerArrears") val customerArrears: String = "N/A",
                    @Json(name = "tariffCode") val tariffCode: String = "N/A",
                    @Json(name = "tariff") val tariff: String = "N/A",
                    @Json(name = "description") val description: String = "N/A",
                    @Json(name = "customerType") val customerType: String = "N/A",
                    @Json(name = "responseCode") val responseCode: String = "N/A",
                    @Json(name = "productCode") val productCode: String = "N/A"
    )


    /**
     * Description: Data class for token list
     * */

    data class TokenList(
        val token1: Any?,
        val token1_desc: Any?,
        val token2: Any?,
        val token2_desc: Any?,
        val token3: Any?,
        val token3_desc: Any?
    )

}
