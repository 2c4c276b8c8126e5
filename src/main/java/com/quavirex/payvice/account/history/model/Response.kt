/*
 * Holds a single reply that Gson reads from JSON. Each @field:SerializedName annotation ties a
 * property's backing field to its JSON key, so a property can be renamed in Kotlin without
 * changing the key it reads.
 */
package com.quavirex.payvice.account.history.model

import com.google.gson.annotations.SerializedName

/**
 * Every field except error is a String, so callers must convert amount and date before doing
 * arithmetic or ordering by date.
 */
data class Response(

    @field:SerializedName("error")
    val error: Boolean,

    @field:SerializedName("message")
    val message: String,

    @field:SerializedName("amount")
    val amount: String,

    @field:SerializedName("ref")
    val ref: String,

    @field:SerializedName("date")
    val date: String,

    @field:SerializedName("transactionID")
    val transactionID: String,

    @field:SerializedName("responseCode")
    val responseCode: String,

    @field:SerializedName("reference")
    val reference: String,

    @field:SerializedName("sequence")
    val sequence: String,

    @field:SerializedName("clientReference")
    val clientReference: String
)
