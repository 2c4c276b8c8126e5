package com.quavirex.payvice.models

/** The wallet credit request after a card withdrawal (the keys TransferAmountEntry.payWithCard stores). */
data class WithdrawalDetails(
    val wallet: String,
    val username: String,
    val password: String,
    val pin: String,
    val type: String,
    val amount: Int,
    val phone: String,
    val vendorBankCode: String,
    val channel: String,
    val paymentMethod: String,
    val productCode: String,
    val pfm: Pfm
)
