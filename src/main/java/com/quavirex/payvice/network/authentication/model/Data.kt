/*
 * Holds the token part of an authentication reply; expiration stays text, not a parsed time.
 */
package com.quavirex.payvice.network.authentication.model

data class Data(
    val apiToken: String,
    val apiUser: String,
    val expiration: String,
    val responseCode: String
)
