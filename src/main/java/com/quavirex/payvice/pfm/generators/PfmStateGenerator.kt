package com.quavirex.payvice.pfm.generators

import android.content.Context
import com.lornetro.richard.payviceconnect.model.State

/**
 * The device state in the old VAS client's shape (the pfm field of its payment bodies). The values
 * are the ones util.PfmStateGenerator reads.
 */
class PfmStateGenerator(private val context: Context) {
    fun generateState(): State = with(com.quavirex.payvice.util.PfmStateGenerator(context).generateState()) {
        State(serialNumber, ctime, batteryLevel, chargingStatus, terminalId, commsMethod, simInfo, location,
            signalStrength, modelName, manufacturer, hasBattery, softwareVersion, lastTransactionTime, pads)
    }
}
