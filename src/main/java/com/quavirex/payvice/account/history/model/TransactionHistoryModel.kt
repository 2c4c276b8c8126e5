package com.quavirex.payvice.account.history.model

class TransactionHistoryModel {
    /** The product names history can be filtered by. */
    data class Allproducts(val message: String, val products: List<String>)
}
