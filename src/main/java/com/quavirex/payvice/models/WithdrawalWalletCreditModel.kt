package com.quavirex.payvice.models

/** The server's answer to a withdrawal wallet credit: status 1 is a success. */
data class WithdrawalWalletCreditModel(
    val status: Int
)
