/*
 * Wraps an authentication reply as a Data payload with a message and response code, all non-null.
 */
package com.quavirex.payvice.network.authentication.model

data class AuthResponse(
    val data: Data,
    val message: String,
    val responseCode: String
)
