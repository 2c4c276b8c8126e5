package com.quavirex.payvice.models

import java.io.Serializable

/** A receipt for PrintActivity (extra "print_map"): the map holds the labelled lines in between. */
data class ReceiptModel(
    val date: String,
    val transactionType: String,
    val status: String,
    val map: Map<String, String?>,
    val amount: String,
    val statusReason: String
) : Serializable
