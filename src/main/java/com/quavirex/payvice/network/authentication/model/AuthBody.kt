/*
 * Carries the identifier, password, username and wallet sent as one authentication request.
 */
package com.quavirex.payvice.network.authentication.model

data class AuthBody(
    val identifier: String,
    val password: String,
    val username: String,
    val wallet: String
)
