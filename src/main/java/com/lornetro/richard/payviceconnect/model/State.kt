package com.lornetro.richard.payviceconnect.model

import com.google.gson.annotations.Expose

/**
 * A snapshot of the terminal: arguments are positional in the order the state generators pass them.
 */
data class State(
    @Expose var serialNumber: String,
    @Expose var time: String,
    @Expose var batteryLevel: String,
    @Expose var chargingStatus: String,
    @Expose var terminalId: String,
    @Expose var commsMethod: String,
    @Expose var reserved: String,
    @Expose var location: String,
    @Expose var signalStrength: String,
    @Expose var model: String,
    @Expose var manufacturer: String,
    @Expose var hasBattery: String,
    @Expose var softwareVersion: String,
    @Expose var lastTransactionTime: String,
    @Expose var pads: String
)
