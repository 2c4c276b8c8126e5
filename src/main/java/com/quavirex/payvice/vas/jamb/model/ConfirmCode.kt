package com.quavirex.payvice.vas.jamb.model

/**
 * Body of the candidate check (v1/jamb/candidate/validate).
 */
data class ConfirmCode(
    val channel: String,
    val confirmationCode: String,
    val locationData: String,
    val imei: String,
    val version: String = "3.3.1",
    val service: String
)
