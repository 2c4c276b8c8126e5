/*
 * Holds the commission transfer reply, with every field, including balance and commission, kept as
 * a string.
 */
package com.quavirex.payvice.balance.model

data class CommissionTransferResponse(val result: String, val status: String,
                                        val message: String, val balance: String,
                                        val commission: String)
