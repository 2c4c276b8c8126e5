package com.quavirex.payvice.models

/** A successful withdrawal lookup; TransferAmountEntry only declares a field of this type. */
class WithdrawalLookupSuccessModel
