/*
 * Groups a request's body, headers, host, card, method and terminal ID.
 */
package com.quavirex.payvice.vas.vicebanking.model

data class VasBody(
    val body: Any,
    val headers: Headers,
    val host: String,
    val card: String,
    val method: String,
    val terminalId: String
)
