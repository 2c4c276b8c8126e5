package com.quavirex.payvice.models

/** The device state sent with PFM data (see util.PfmStateGenerator.generateState for the order). */
data class State(
    val serialNumber: String,
    val ctime: String,
    val batteryLevel: String,
    val chargingStatus: String,
    val terminalId: String,
    val commsMethod: String,
    val simInfo: String,
    val location: String,
    val signalStrength: String,
    val modelName: String,
    val manufacturer: String,
    val hasBattery: String,
    val softwareVersion: String,
    val lastTransactionTime: String,
    val pads: String
)
