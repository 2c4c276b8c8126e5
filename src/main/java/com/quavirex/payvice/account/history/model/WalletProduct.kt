/*
 * Sorts by the product string alone. compareTo can return 0 for two items that data-class equals
 * still treats as different because their productName values differ.
 */
package com.quavirex.payvice.account.history.model

data class WalletProduct(val product: String, val productName: String) : Comparable<WalletProduct> {
    override fun compareTo(other: WalletProduct): Int {
        return product.compareTo(other.product)
    }
}
