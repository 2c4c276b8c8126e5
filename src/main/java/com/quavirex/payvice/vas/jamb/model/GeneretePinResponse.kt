/*
 * Holds a reply that carries a PIN, names and an amount as three nested immutable data classes,
 * each field with a default so constructing one without arguments gives placeholders.
 */
package com.quavirex.payvice.vas.jamb.model

data class GeneretePinResponse(
    val data: Data = Data(),
    val message: String = "N/A",
    val responseCode: String = "N/A"
) {
    /**
     * Status is kept in two spellings here, responseCode and response_code, besides the outer one,
     * and error defaults to true, so a default-built Data reads as failed.
     */
    data class Data(
        val amount: String = "N/A",
        val clientReference: String = "N/A",
        val client_id: String = "N/A",
        val date: String = "N/A",
        val detail: Detail = Detail(),
        val error: Boolean = true,
        val message: String = "N/A",
        val ref: String = "N/A",
        val reference: String = "N/A",
        val responseCode: String = "N/A",
        val response_code: String = "N/A",
        val sequence: String = "N/A",
        val type: String = "N/A"
    ) {
        /**
         * Amount here is an Int defaulting to 0, unlike Data's String amount.
         */
        data class Detail(
            val Amount: Int = 0,
            val ErrorMessage: String = "N/A",
            val FirstName: String = "N/A",
            val GSMNo: String = "N/A",
            val MiddleName: String = "N/A",
            val PIN: String = "N/A",
            val Surname: String = "N/A"
        )
    }
}
