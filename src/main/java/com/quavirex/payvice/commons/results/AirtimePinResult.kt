/*
 * Turns the result of an airtime PIN purchase into a status object and a receipt. The mutable
 * message field links the two: it starts as the top-level response message, and toStatusObject
 * swaps in the nested data message on success. So the receipt carries the nested message only when
 * toStatusObject was called before printResult.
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

class AirtimePinResult(
        val data: ServiceResult.Data,
        val airtimeResponse: AirtimeModel.AirtimeResponse
) : ServiceResult {

    /**
     * This starts from the top-level response message and may be overwritten by toStatusObject.
     */
    var message: String = airtimeResponse.message

    override fun toStatusObject(): StatusObject {
        Log.d("in airtimeResponse.>>>",Gson().toJson(airtimeResponse))
        // trim { it <= ' ' } strips spaces and control characters, so " 00\n" counts as success.
        return StatusObject(airtimeResponse.responseCode.trim { it <= ' ' } == "00")
                .apply {
                    if(airtimeResponse.responseCode.trim { it <= ' ' } == "00") {
                        // On success the nested data message replaces message. On failure the
                        // top-level message is kept.
                        this@AirtimePinResult.message = airtimeResponse.data.message
                    }
                    statusReason = this@AirtimePinResult.message
                }
    }

    @Throws(IOException::class)
    override fun printResult(printer: PrintfManager) {
        with(printer) {
            printTabSpace(7)
            printText("Airtime PIN Purchase")
            printfWrap(2)
            // trim() strips leading and trailing whitespace before the "00" check.
            val status = if (airtimeResponse.responseCode.trim() == "00")
                "Transaction Approved"
            else
                "Transaction Declined"

            printTabSpace(6)
            printText(status.toUpperCase())
            printfWrap()

            printTwoColumn("Network", data.beneficiary.assignedProduct)
            printTwoColumn("Phone Number", data.beneficiary.displayInfo)

            // The Date and Reference rows are printed only when the nested reference is non-null.
            airtimeResponse.data.reference?.let {
                printTwoColumn("Date", airtimeResponse.data.date)
                printTwoColumn("Reference", airtimeResponse.data.reference)
            }

            printTabSpace(8)
            printText("**********")
            printfWrap()
            printTabSpace(10)
            printText("N ${data.amount.toCurrencyString()}")
            printfWrap()
            printTabSpace(8)
            printText("**********")
            printfWrap(2)
            // This prints whichever message is current, which is the nested one only after a
            // successful toStatusObject call.
            printText(message)
            printfWrap()

        }

    }

    override val printerLogo: Int? = null

}
