package com.quavirex.payvice.vas.cabletv.model

import java.io.Serializable

/** What StartimesActivity hands StartimesResultActivity2 of the server's answer to a payment. */
data class StartimesPurchaseResponse(val error: Boolean?,
                                     val message: String?,
                                     val reference: String?,
                                     val name: String?,
                                     val smartCardCode: String?,
                                     val transactionID: String?) : Serializable
