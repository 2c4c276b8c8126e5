package com.quavirex.payvice.vas.jamb.model

import com.google.gson.annotations.SerializedName

/**
 * The candidate's details; the server spells the keys as in RequeryDetail.
 */
data class Detail(
    @SerializedName("FirstName") val firstName: String = "N/A",
    @SerializedName("MiddleName") val middleName: String = "N/A",
    @SerializedName("Surname") val surname: String = "N/A",
    val GSMNo: String = "N/A"
)
