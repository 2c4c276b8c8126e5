/*
 * Holds a status code and message, both marked @Expose so Gson includes them.
 */
package com.quavirex.payvice.models

import com.google.gson.annotations.Expose

data class TransactionResponse(
        @Expose
        val status : Int,
        @Expose
        val message : String
)
