package com.quavirex.payvice.vas.nqr.viewmodel

/**
 * Includes actions that can be performed by an NqrViewModel implementing this
 * interface
 */
interface NQRViewModelActions {

    /**
     * Passes a failure to the implementing view model to handle.
     */
    fun setError(throwable: Throwable)

    /**
     * Validates the Qr code
     * @param qrCode The qr code extracted from the scanned code
     */
    fun validateQrCode(qrCode: String)
}
