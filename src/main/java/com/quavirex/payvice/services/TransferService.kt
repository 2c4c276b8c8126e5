package com.quavirex.payvice.services

import com.quavirex.payvice.util.Prefs

/**
 * The transfer/withdrawal gateway API. Its base URL is the "transfer_base_url" setting
 * (Prefs.TRANSFER_BASE_URL), by default the gateway address TransferServices names.
 */
interface TransferService {
    companion object {
        val BASE_URL: String
            get() = Prefs.setting(Prefs.TRANSFER_BASE_URL, "http://api.paymentgateway.example/")
    }
}
