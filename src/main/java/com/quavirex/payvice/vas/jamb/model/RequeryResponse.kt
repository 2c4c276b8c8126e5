/*
 * Wraps requery data with a message and code; only data has a default, so message and code must be
 * supplied.
 */
package com.quavirex.payvice.vas.jamb.model

data class RequeryResponse(
        val data: RequeryData = RequeryData(),
        val message: String,
        val responseCode: String
)
