/*
 * Holds requery request fields; every field except version, which has a default, must be supplied
 * on construction.
 */
package com.quavirex.payvice.vas.jamb.model

data class Requery(
    val channel: String,
    val confirmationCode: String,
    val customerPhoneNumber: String,
    val locationData: String,
    val imei: String,
    val version: String = "3.3.1",
    val service: String
)
