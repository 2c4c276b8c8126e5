package com.quavirex.payvice.network.client.model

import java.io.Serializable

class Error {
    data class SeverError(
            val message: String,
            val responseCode: String = "99999"
    ) : Serializable
}
