/*
 * Models a lookup reply as nested data classes where every field has a default, so calling any
 * constructor with no arguments builds a complete object.
 */
package com.quavirex.payvice.vas.jamb.model

data class LookupResponse(
    val data: LookupData = LookupData(),
    val message: String = "N/A",
    val responseCode: String = "N/A"
) {
    /**
     * Keeps its own responseCode apart from the outer one; status defaults to 0, not "N/A".
     */
    data class LookupData(
        val data: Data = Data(),
        val date: String = "N/A",
        val productCode: String = "N/A",
        val responseCode: String = "N/A",
        val status: Int = 0
    ) {
        data class Data(
            val product: String = "N/A",
            val sellingPrice: String = "N/A",
            val service: String = "N/A",
            val type: String = "N/A"
        )
    }
}
