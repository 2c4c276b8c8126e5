package com.quavirex.payvice.vas.jamb.model

/**
 * Body of the e-PIN purchase (v1/jamb/pin/purchase).
 */
data class GeneretePin(
    val channel: String,
    val clientReference: String,
    val confirmationCode: String,
    val customerPhoneNumber: String,
    val email: String,
    val paymentMethod: String,
    val pin: String,
    val locationData: String,
    val imei: String,
    val version: String = "3.3.1",
    val productCode: String,
    val service: String
)
