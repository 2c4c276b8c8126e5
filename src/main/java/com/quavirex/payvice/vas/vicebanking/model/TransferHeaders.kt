/*
 * Holds the header values for a transfer request; Gson maps the content type, vend type, signature
 * and nonce to hyphenated names, while the other fields keep their Kotlin names.
 */
package com.quavirex.payvice.vas.vicebanking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TransferHeaders (
    val Authorization: String,
    @SerializedName("Content-Type")
    @Expose
    val ContentType : String,
    val Date: String,
    val OrganisationCode : String,
    val Username : String,
    @SerializedName("Vend-Type")
    @Expose
    val VendType : String,
    @Expose
    @SerializedName("ITEX-Signature")
     val signature : String,
    @Expose
    @SerializedName("ITEX-Nonce")
    val nonce: String
)
