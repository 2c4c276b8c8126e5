/*
 * Maps each payment method to its text value; NQR is uppercase, the others lowercase.
 */
package com.quavirex.payvice.network

enum class PaymentMethod(val paymentMethod: String) {
    CASH("cash"),
    CARD("card"),
    NQR("NQR"),
}
