/*
 * Gson request and response bodies for getting a session key. @Expose marks every field, so all of
 * them serialize when Gson is set to handle only exposed fields.
 */
package com.quavirex.payvice.network.token.model

import com.google.gson.annotations.Expose

class SessionKey {
    data class Request(
        @Expose
        val wallet: String,
        @Expose
        val terminal: String?,
        @Expose
        val username: String,
        @Expose
        val password: String,
        @Expose
        val channel: String,
        @Expose
        val deviceID: String
    )

    data class Response(
        @Expose
        val status: Int,
        @Expose
        val message: String,
        @Expose
        val error: Boolean,
        @Expose
        val description: String?,
        @Expose
        val sessionKey: String,
        @Expose
        val reference: Int,
        @Expose
        val date: String,
    ) {
        /**
         * Gson uses this no-argument constructor when one exists, so fields missing from the JSON
         * keep these defaults, with error starting as true.
         */
        constructor(): this(0,"", true, "","",0,"")
    }
}
