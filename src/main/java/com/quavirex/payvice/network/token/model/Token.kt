/*
 * Moshi bodies for requesting an API token. Response wraps a status code and message around Data,
 * which carries the token, its user and its expiration.
 */
package com.quavirex.payvice.network.token.model

import com.squareup.moshi.Json

class Token {
    data class Request(
        val wallet: String,
        val username: String,
        val password: String,
        val identifier: String,
        val terminal: String
    )

    data class Response(
        @Json(name = "responseCode")
        val responseCode: Int,
        @Json(name = "message")
        val message: String,
        @Json(name = "data")
        val data: Data
    )

    data class Data(
        @Json(name = "responseCode")
        val responseCode: Int,
        @Json(name = "apiToken")
        val apiToken: String,
        @Json(name = "expiration")
        val expiration: String,
        @Json(name = "apiUser")
        val apiUser: String
    )
}
