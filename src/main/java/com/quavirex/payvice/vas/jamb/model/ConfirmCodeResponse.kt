package com.quavirex.payvice.vas.jamb.model

/**
 * Every property has a default, so an error body read into it gives "N/A" rather than null.
 */
data class ConfirmCodeResponse(
    val data: ConfirmCodeData = ConfirmCodeData(),
    val message: String = "N/A",
    val responseCode: String = "N/A"
) {
    data class ConfirmCodeData(
        val detail: Detail = Detail(),
        val error: Boolean = true,
        val message: String = "N/A",
        val responseCode: String = "N/A"
    )
}
