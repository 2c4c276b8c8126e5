package com.lornetro.richard.payviceconnect.model

import com.google.gson.annotations.Expose

/**
 * The device state and transaction journal sent as the pfm field of every old-stack payment body.
 */
data class Pfm(
    @Expose var state: State,
    @Expose var journal: Journal
)
