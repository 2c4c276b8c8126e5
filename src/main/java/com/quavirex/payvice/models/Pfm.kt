package com.quavirex.payvice.models

import com.lornetro.richard.payviceconnect.model.Journal

/** The device state and transaction journal sent as the pfm field of a withdrawal credit. */
data class Pfm(
    val state: State,
    val journal: Journal
)
