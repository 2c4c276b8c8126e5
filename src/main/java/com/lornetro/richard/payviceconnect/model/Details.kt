package com.lornetro.richard.payviceconnect.model

import com.google.gson.annotations.Expose

/**
 * One line of a Port Harcourt purchase breakdown (energy value, VAT...). The JSON key is AMOUNT.
 */
data class Details(
    @Expose var AMOUNT: String = ""
)
