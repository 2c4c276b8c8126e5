/*
 * Wraps one Response; default Gson naming uses the capitalized property name as-is.
 */
package com.quavirex.payvice.models

data class Desc (
    val GetAccountInOtherBankResult: Response)
