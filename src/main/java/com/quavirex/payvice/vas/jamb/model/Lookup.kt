/*
 * Lookup request fields; version defaults to "3.3.1" when not supplied.
 */
package com.quavirex.payvice.vas.jamb.model

data class Lookup(
    val channel: String,
    val locationData: String,
    val imei: String,
    val version: String = "3.3.1",
    val service: String
)
