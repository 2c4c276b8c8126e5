/*
 * Turns the result of a data subscription purchase into a status object and a printed receipt,
 * using the beneficiary, the amount, the chosen plan and the provider response. toStatusObject and
 * printResult each check the response code on their own, by the same trim-and-compare-to-"00"
 * test, so the status and the receipt always agree.
 */
package com.quavirex.payvice.commons.results

import com.cyrotor.bluetoothprinterlib.Manaer.PrintfManager
import com.quavirex.payvice.airtime.data_.model.DataModel
import com.quavirex.payvice.commons.ServiceResult
import com.quavirex.payvice.commons.StatusObject
import com.quavirex.payvice.util.toCurrencyString
import java.io.IOException
import java.io.Serializable

class AirtimeDataResult(
        private val data: ServiceResult.Data,
        private val plan: String,
        private val dataResponse: DataModel.DataSubscriptionResponse
) : ServiceResult, Serializable {

    override val printerLogo: Int? = null

    @Throws(IOException::class)
    override fun printResult(printer: PrintfManager) {

        with(printer) {
            printTabSpace(7)
            printText("Data Subscription")
            printfWrap(2)

            // trim { it < ' ' } strips only control characters below space, so "00\r\n" counts as
            // approved but "00 " stays "00 " and is declined.
            val status = if (dataResponse.responseCode.trim { it < ' ' } == "00")
                "Transaction Approved"
            else
                "Transaction Declined"

            printTabSpace(6)
            printText(status.toUpperCase())
            printfWrap()

            // The network row shows the beneficiary's assigned product, and the phone row shows
            // its display info.
            printTwoColumn("Network", data.beneficiary.assignedProduct)
            printTwoColumn("Phone Number", data.beneficiary.displayInfo)
            printTwoColumn("Purchase Plan", plan)
            printTwoColumn("Date", dataResponse.data.date)
            printTwoColumn("Reference", dataResponse.data.reference)

            printTabSpace(8)
            printText("**********")
            printfWrap()
            printTabSpace(10)
            // The amount is the beneficiary's integer amount, formatted by toCurrencyString and
            // prefixed with "N".
            printText("N ${data.amount.toCurrencyString()}")
            printfWrap()
            printTabSpace(8)
            printText("**********")
            printfWrap(2)
            printText(dataResponse.message)
            printfWrap()

        }
    }

    override fun toStatusObject(): StatusObject {
        // Success uses the same test as the receipt, and the provider message becomes the reason.
        return StatusObject(dataResponse.responseCode.trim { it < ' ' } == "00").apply {
            statusReason = dataResponse.message
            statusService = data.beneficiary.assignedProduct
        }
    }
}
