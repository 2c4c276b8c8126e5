/*
 * Carries a serializable server error message with a fixed default response code.
 */
package com.quavirex.payvice.network.client.model

import java.io.Serializable

class Error {
    data class ServerError(
            val message: String,
            val responseCode: String = "99999"
    ) : Serializable
}
