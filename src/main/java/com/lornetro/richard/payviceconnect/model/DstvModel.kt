/*
 * Request and reply shapes for smart-card payments. A lookup by IUC and service returns the
 * customer and the bouquets the card can take. A payment body names one bouquet by code and
 * amount. Reply classes default every property, so Gson can use the no-argument constructor and
 * leave missing keys at their defaults; error starts true.
 */
package com.lornetro.richard.payviceconnect.model

import com.google.gson.annotations.Expose
import java.io.Serializable

class DstvModel {

    /**
     * A smart card (IUC) lookup; service is the bouquet family (DSTV or GOTV).
     */
    data class DstvLookup(
        @Expose val terminal_id: String,
        @Expose val user_id: String,
        @Expose val service: String,
        @Expose val iuc: String,
        @Expose val channel: String
    )

    /** One bouquet a smart card can be renewed with. */
    data class Data(
        @Expose var name: String = "",
        @Expose var code: String = "",
        @Expose var amount: String = "",
        @Expose var description: String = ""
    ) : Serializable

    /**
     * data holds the bouquet choices as Data entries and stays an empty list when the reply has no
     * data key. PayDetails has code and amount fields named like a Data entry's.
     */
    data class DstvResponse(
        @Expose var status: Int = 0,
        @Expose var error: Boolean = true,
        @Expose var message: String = "",
        @Expose var name: String = "",
        @Expose var iuc: String = "",
        @Expose var customerNumber: String = "",
        @Expose var dueDate: String = "",
        @Expose var data: List<Data> = arrayListOf()
    ) : Serializable

    /**
     * Positional constructor, so arguments must follow this order. Nullable password, pin and
     * clientReference are dropped from the JSON when null unless Gson has serializeNulls on, so
     * the server sees the key missing rather than null.
     */
    data class PayDetails(
        @Expose val terminal_id: String,
        @Expose val user_id: String,
        @Expose val password: String?,
        @Expose val pin: String?,
        @Expose val service: String,
        @Expose val iuc: String,
        @Expose val customerName: String,
        @Expose val code: String,
        @Expose val amount: String,
        @Expose val phone: String,
        @Expose val channel: String,
        @Expose val clientReference: String?,
        @Expose var pfm: Pfm
    )

    /**
     * bouquet is a single name string here, unlike the Data list of the lookup reply; amount stays
     * a string.
     */
    data class PayResponse(
        @Expose var status: Int = 0,
        @Expose var error: Boolean = true,
        @Expose var message: String = "",
        @Expose var iuc: String = "",
        @Expose var name: String = "",
        @Expose var bouquet: String = "",
        @Expose var amount: String = "",
        @Expose var reference: String = "",
        @Expose var transactionID: String = "",
        @Expose var date: String = ""
    ) : Serializable

    /**
     * The device state in the order PayviceServices.getPfmState passes it.
     */
    data class PfmState(
        @Expose var serialNumber: String,
        @Expose var time: String,
        @Expose var batteryLevel: String,
        @Expose var chargingStatus: String,
        @Expose var terminalId: String,
        @Expose var phone: String,
        @Expose var commsMethod: String,
        @Expose var cellLocation: String,
        @Expose var signalStrength: String,
        @Expose var model: String,
        @Expose var manufacturer: String,
        @Expose var hasBattery: String,
        @Expose var softwareVersion: String,
        @Expose var lastTransactionTime: String,
        @Expose var pads: String
    )
}
