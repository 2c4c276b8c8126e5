/*
 * Holds one transaction summary as Gson reads it from JSON. Each property is filled from the key
 * named in its SerializedName annotation, so renaming a Kotlin property leaves the JSON key
 * unchanged, while editing an annotation changes which key is read.
 */
package com.quavirex.payvice.account.history.model

import com.google.gson.annotations.SerializedName

/**
 * The class computes nothing itself. totalAmount, the counts and the percents are kept exactly as
 * the server sent them, and no field is checked against any other.
 */
data class TransactionSummary(@SerializedName("status") val status: String,
                              @SerializedName("error") val error: Boolean,
                              @SerializedName("message") val message: String,
                              @SerializedName("failedCount") val failedCount: Int,
                              @SerializedName("successfulCount") val successfulCount: String,
                              @SerializedName("transactionCount") val transactionCount: Int,
                              @SerializedName("successfulAmount") val successfulAmount: Long,
                              @SerializedName("failedAmount") val failedAmount: Int,
                              @SerializedName("totalAmount") val totalAmount: Long,
                              @SerializedName("failedPercent") val failedPercent: Int,
                              @SerializedName("successfulPercent") val successfulPercent: Int,
                              @SerializedName("initializedAmount") val initializedAmount: Int,
                              @SerializedName("initializedCount") val initializedCount: Int,
                              @SerializedName("usersCount") val usersCount: Int,
                              @SerializedName("filters") val filters: String)
