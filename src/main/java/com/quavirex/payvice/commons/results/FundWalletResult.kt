/*
 * Reports a wallet funding outcome from a TamsResponse, both as a status object and as a printed
 * receipt. Approval in both methods means the response result equals APPROVED. The receipt prints
 * a title, the status, the amount between asterisk rules and the response message.
 */
package com.quavirex.payvice.commons.results

import com.cyrotor.bluetoothprinterlib.Manaer.PrintfManager
import com.quavirex.payvice.commons.ServiceResult
import com.quavirex.payvice.commons.StatusObject
import com.quavirex.payvice.util.toCurrencyString
import com.quavirex.payvicegamesdk.TamsResponse
import java.io.IOException
import java.io.Serializable

class FundWalletResult(
        val amount: Int,
        val response: TamsResponse
) : ServiceResult, Serializable {

    override val printerLogo: Int? get() {
        return null
    }

    override fun toStatusObject(): StatusObject {
        return StatusObject(response.result == TamsResponse.Status.APPROVED).apply {
            statusReason = response.message
            // The integer amount is widened to Double for the status object, so 500 becomes 500.0.
            setStatusAmount(amount.toDouble())
        }
    }

    @Throws(IOException::class)
    override fun printResult(printer: PrintfManager) {
        printer.printTabSpace(7)
        printer.printText("Wallet Funding")
        printer.printfWrap(2)

        val status = if (response.result == TamsResponse.Status.APPROVED)
            "Transaction Approved"
        else
            "Transaction Declined"

        printer.printTabSpace(6)
        printer.printText(status.toUpperCase())
        printer.printfWrap()

        printer.printTabSpace(8)
        printer.printText("**********")
        printer.printfWrap()

        printer.printTabSpace(10)
        // Unlike the status object, the receipt formats the raw integer with toCurrencyString.
        printer.printText("N " + (amount).toCurrencyString())
        printer.printfWrap()

        printer.printTabSpace(8)
        printer.printText("**********")
        printer.printfWrap(2)

        printer.printText(response.message)
        printer.printfWrap()
    }

}
