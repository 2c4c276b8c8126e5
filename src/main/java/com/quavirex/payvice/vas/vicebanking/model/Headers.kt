/*
 * Carries a token and a content type; Gson names the latter "Content-Type".
 */
package com.quavirex.payvice.vas.vicebanking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Headers(
    val token : String,
    @SerializedName("Content-Type")
    @Expose
    val ContentType : String
)
