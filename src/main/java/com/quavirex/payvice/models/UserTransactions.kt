package com.quavirex.payvice.models

/** A stored history answer read back for its transactions (the history screens' offline branch). */
data class UserTransactions(val transactions: List<Any>)
