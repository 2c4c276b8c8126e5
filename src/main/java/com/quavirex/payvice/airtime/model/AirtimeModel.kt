/*
 * Gson-mapped data classes for an airtime purchase: a request payload going out and the shapes of
 * the reply coming back. AirtimeResponse wraps AirtimeSuccessData, which nests PinData for the
 * voucher details. Data holds the same reply fields with stricter numeric types.
 */
package com.quavirex.payvice.airtime.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AirtimeModel {

    data class AirtimeResponse(
            val data: AirtimeSuccessData,
            val message: String,
            val responseCode: String = "N/A"
    ) : Serializable

    /**
     * Every field has a default, so it can be built with no arguments; error defaults to true, so
     * an instance built that way reads as failed. Only message is var, so it can be changed after
     * the object is built.
     */
    data class AirtimeSuccessData(
            val amount: String = "N/A",
            val clientReference: String = "N/A",
            val date: String? = "N/A",
            val error: Boolean =  true,
            var message: String = "N/A",
            val ref: String = "N/A",
            val reference: String = "N/A",
            val response: PinData = PinData(),
            val responseCode: String = "N/A",
            val sequence: String = "N/A",
            val token: String = "N/A",
            val transactionID: String = "N/A",
            val value: String = "N/A",
            val reversal: Boolean = false

    ): Serializable


    /**
     * Unlike AirtimeSuccessData, amount, transactionID, responseCode and sequence are Int, so Gson
     * fails on a non-numeric value such as "N/A". This class has no defaults and is not
     * Serializable.
     */
    data class Data(
        val error: Boolean,
        @SerializedName("message")
        val message: String,
        @SerializedName("amount")
        val amount: Int,
        @SerializedName("ref")
        val ref: String,
        @SerializedName("date")
        val date: String,
        @SerializedName("transactionID")
        val transactionID: Int,
        @SerializedName("value")
        val value: String,
        @SerializedName("token")
        val token: String,
        @SerializedName("response")
        val response: PinData,
        @SerializedName("responseCode")
        val responseCode: Int,
        @SerializedName("reference")
        val reference: String,
        @SerializedName("sequence")
        val sequence: Int,
        @SerializedName("clientReference")
        val clientReference: String
    )

    data class PinData(
            @Expose
            val message: String = "N/A",
            @Expose
            val amount: String = "N/A",
            @Expose
            val pin: String = "N/A",
            @Expose
            val expiry: String  = "N/A",
            @Expose
            val serial: String = "N/A",
            @Expose
            val dial: String = "N/A"
    ): Serializable

    data class AirtimeRequestDetails(
            @Expose
            val amount: String,
            @Expose
            val channel: String,
            @Expose
            val phone: String,
            @Expose
            val service: String,
            @Expose
            val pin: String,
            @Expose
            val paymentMethod: String,
            @Expose
            val locationData: String,
            @Expose
            val imei: String,
            @Expose
            val clientReference: String,
            val version: String = "3.3.1"
    )


}
