/*
 * Holds a requery result; every field has a default, so missing values read "N/A", error reads
 * true and status reads 0.
 */
package com.quavirex.payvice.vas.jamb.model

data class RequeryData(
        val date: String = "N/A",
        val detail: RequeryDetail = RequeryDetail(),
        val error: Boolean = true,
        val message: String = "N/A",
        val responseCode: String = "N/A",
        val response_code: String = "N/A",
        var sequence: String = "N/A",
        var reference: String = "N/A",
        val status: Int = 0,
        val type: String = "N/A"
)
