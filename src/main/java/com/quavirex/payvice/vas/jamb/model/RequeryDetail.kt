/*
 * Holds the person details of a requery; absent values default to "N/A" text and an Amount of 0.
 */
package com.quavirex.payvice.vas.jamb.model

data class RequeryDetail(
        val Amount: Int = 0,
        val ErrorMessage: String = "N/A",
        val FirstName: String = "N/A",
        val GSMNo: String = "N/A",
        val MiddleName: String = "N/A",
        val PIN: String = "N/A",
        val Surname: String = "N/A"
)
