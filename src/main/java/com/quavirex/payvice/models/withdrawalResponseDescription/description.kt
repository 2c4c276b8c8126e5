/*
 * Holds one withdrawal response as immutable values, with status kept as text and insertId as a
 * number.
 */
package com.quavirex.payvice.models.withdrawalResponseDescription

data class description( val error: String,
                        val message: String,
                        val result : String,
                        val status : String,
                        val insertId : Int
)
