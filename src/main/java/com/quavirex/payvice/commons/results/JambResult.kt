/*
 * Builds the status and receipt for a JAMB purchase from a raw response code and message plus
 * mapped receipt data. A code that trims to "00" is approved. The receipt lists every entry of
 * data.allData as a two-column row in the map's iteration order, then the amount and the message.
 */
package com.quavirex.payvice.commons.results

import android.util.Log
import com.google.gson.Gson
import com.cyrotor.bluetoothprinterlib.Manaer.PrintfManager
import com.quavirex.payvice.commons.ServiceResult
import com.quavirex.payvice.commons.StatusObject
import java.io.IOException

class JambResult(
        var data: ServiceResult.MappedData,
        var responseCode: String,
        var message: String
) : ServiceResult {

    override val printerLogo: Int? get() {
        return null
    }

    override fun toStatusObject(): StatusObject {
        // Both the code and the message are logged as JSON strings at error level, whatever the
        // outcome.
        Log.e("in responseCode .>>>", Gson().toJson(responseCode))
        Log.e("in message .>>>", Gson().toJson(message))
        val statusObject = StatusObject(responseCode.trim { it <= ' ' } == "00")
        statusObject.statusReason = message
        return statusObject
    }

    @Throws(IOException::class)
    override fun printResult(printer: PrintfManager) {
        printer.printTabSpace(7)
        printer.printText("Jamb Purchase ")
        printer.printfWrap(2)
        val status = if (responseCode.trim() == "00")
            "Transaction Approved"
        else
            "Transaction Declined"

        printer.printTabSpace(6)
        printer.printText(status.toUpperCase())
        printer.printfWrap()

        data.allData.forEach {
            printer.printTwoColumn(it.key, it.value)
        }

        printer.printTabSpace(8)
        printer.printText("**********")
        printer.printfWrap()

        printer.printTabSpace(10)
        // The amount is appended as is, without toCurrencyString, so its text depends on the
        // type's own string form.
        printer.printText("N " + (data.amount))
        printer.printfWrap()

        printer.printTabSpace(8)
        printer.printText("**********")
        printer.printfWrap(2)

        printer.printText(message)
        printer.printfWrap()
    }

}
