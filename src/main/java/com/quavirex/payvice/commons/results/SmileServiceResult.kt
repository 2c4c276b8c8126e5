/*
 * Reports a Smile internet purchase as a status object and a receipt that always carries the Smile
 * logo. Approval in both methods is decided by the shared isApproved helper on the success
 * response. Both methods use the response message, as the status reason and as the last receipt
 * line.
 */
package com.quavirex.payvice.commons.results

import com.cyrotor.bluetoothprinterlib.Manaer.PrintfManager
import com.quavirex.payvice.R
import com.quavirex.payvice.commons.ServiceResult
import com.quavirex.payvice.commons.StatusObject
import com.quavirex.payvice.util.isApproved
import com.quavirex.payvice.util.toCurrencyString
import com.quavirex.payvice.vas.internet.model.SmileModel
import java.io.IOException

class SmileServiceResult(
        private val data: ServiceResult.Data,
        private val bundle: String? = null,
        private val smileResponse: SmileModel.SmileSuccessResponse
) : ServiceResult {


    override val printerLogo: Int? get() {
        return R.drawable.smile
    }

    override fun toStatusObject(): StatusObject {
        // The also block sets the reason on the new object and returns that same object.
        return StatusObject(isApproved(smileResponse)).also { it.statusReason = smileResponse.message }
    }

    @Throws(IOException::class)
    override fun printResult(printer: PrintfManager) {

        printer.printTabSpace(7)
        // The beneficiary's assigned product string serves as the receipt title.
        printer.printText(data.beneficiary.assignedProduct)
        printer.printfWrap(2)
        val status =
                if (isApproved(smileResponse)) {
                    "Transaction Approved"
                } else {
                    "Transaction Declined"
                }
        printer.printTabSpace(6)
        printer.printText(status.toUpperCase())
        printer.printfWrap()

        printer.printTwoColumn("Account Name", data.beneficiary.displayInfo)
        printer.printTwoColumn("Account ID", data.beneficiary.data)
        if (bundle != null)
            printer.printTwoColumn("Purchased Bundle", bundle)
        // The reference row prints even when no bundle was given.
        printer.printTwoColumn("Reference", smileResponse.data.reference)

        printer.printTabSpace(8)
        printer.printText("**********")
        printer.printfWrap()

        printer.printTabSpace(10)
        printer.printText("N " + (data.amount).toCurrencyString())
        printer.printfWrap()

        printer.printTabSpace(8)
        printer.printText("**********")
        printer.printfWrap(2)

        printer.printText(smileResponse.message)
        printer.printfWrap()
    }
}
