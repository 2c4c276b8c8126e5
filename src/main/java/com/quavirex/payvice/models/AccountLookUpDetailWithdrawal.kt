/*
 * Holds the fields of a withdrawal account-lookup request; every field except version carries
 * Gson's @Expose.
 */
package com.quavirex.payvice.models

import com.google.gson.annotations.Expose

data class AccountLookUpDetailWithdrawal (

    @Expose val wallet: String,
    @Expose val username: String,
    @Expose val password: String,
    @Expose val type: String,
    @Expose val amount: Float,
    @Expose val channel: String,
    val version: String = "3.3.1"
)
