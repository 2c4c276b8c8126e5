/*
 * Interface through which the PIN screen returns the entered PIN.
 */
package com.quavirex.payvice.vas.nqr.ui.fragment

 interface  PinExtractor {
    fun exchangePin(pin: String)
}
