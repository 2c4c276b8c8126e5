/*
 * Groups an untyped body with TransferHeaders and string host, journal, method and terminalId
 * fields.
 */
package com.quavirex.payvice.vas.vicebanking.model

data class VasTransferRequestModel(

    val body: Any,
    val headers: TransferHeaders,
    val host: String,
    val journal: String,
    val method: String,
    val terminalId: String
)
