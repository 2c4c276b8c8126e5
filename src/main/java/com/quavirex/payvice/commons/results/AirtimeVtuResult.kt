/*
 * Turns an airtime VTU purchase response into a status result and a printed receipt for the
 * ServiceResult contract. A response code that trims to "00" counts as approved in both methods.
 * On approval, toStatusObject swaps the mutable message for the nested data message. printResult
 * prints whatever message holds, so calling toStatusObject first changes the receipt's last line.
 */
package com.quavirex.payvice.commons.results

import android.util.Log
import com.google.gson.Gson
import com.cyrotor.bluetoothprinterlib.Manaer.PrintfManager
import com.quavirex.payvice.airtime.model.AirtimeModel
import com.quavirex.payvice.commons.ServiceResult
import com.quavirex.payvice.commons.StatusObject
import com.quavirex.payvice.util.toCurrencyString
import java.io.IOException

class AirtimeVtuResult(
        var data: ServiceResult.Data,
        var airtimeResponse: AirtimeModel.AirtimeResponse
) : ServiceResult {
    /**
     * Starts as the top-level response message; toStatusObject may overwrite it with the nested
     * one.
     */
    var message: String = airtimeResponse.message

    override val printerLogo: Int? get() {
        return null
    }

    override fun toStatusObject(): StatusObject {
        Log.d("in airtimeResponse.>>>", Gson().toJson(airtimeResponse))
        // Trimming every char up to space strips whitespace and control chars at both ends, so "
        // 00\n" still counts as approved.
        val statusObject = StatusObject(airtimeResponse.responseCode.trim { it <= ' ' } == "00")
        if (airtimeResponse.responseCode.trim { it <= ' ' } == "00")
            message = airtimeResponse.data.message
        statusObject.statusReason = message
        return statusObject
    }

    @Throws(IOException::class)
    override fun printResult(printer: PrintfManager) {
        printer.printTabSpace(7)
        printer.printText("VTU Purchase")
        printer.printfWrap(2)
        val status = if (airtimeResponse.responseCode.trim() == "00")
            "Transaction Approved"
        else
            "Transaction Declined"

        printer.printTabSpace(6)
        printer.printText(status.toUpperCase())
        printer.printfWrap()

        printer.printTwoColumn("Network", data.beneficiary.assignedProduct)
        printer.printTwoColumn("Phone Number", data.beneficiary.displayInfo)

        // Date and Reference rows are printed only when the response carries a reference.
        if (airtimeResponse.data.reference != null) {
            printer.printTwoColumn("Date", airtimeResponse.data.date)
            printer.printTwoColumn("Reference", airtimeResponse.data.reference)
        }
        printer.printTabSpace(8)
        printer.printText("**********")
        printer.printfWrap()

        printer.printTabSpace(10)
        printer.printText("N " + (data.amount).toCurrencyString())
        printer.printfWrap()

        printer.printTabSpace(8)
        printer.printText("**********")
        printer.printfWrap(2)

        printer.printText(message)
        printer.printfWrap()
    }

}
