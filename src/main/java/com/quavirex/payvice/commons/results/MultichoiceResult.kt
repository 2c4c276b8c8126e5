/*
 * Turns a Multichoice cable TV subscription response into a status object and a receipt that names
 * the product, customer, IUC, plan, date and reference. The beneficiary's assigned product selects
 * the printer logo and forms the receipt title. The response code decides approval in both
 * methods.
 */
package com.quavirex.payvice.commons.results

import com.cyrotor.bluetoothprinterlib.Manaer.PrintfManager
import com.quavirex.payvice.R
import com.quavirex.payvice.base.interactor.MultichoiceInteractor
import com.quavirex.payvice.commons.ServiceResult
import com.quavirex.payvice.commons.StatusObject
import com.quavirex.payvice.util.toCurrencyString
import com.quavirex.payvice.vas.cabletv.model.CableTVModel
import java.io.IOException

class MultichoiceResult(
        val data: ServiceResult.Data,
        val plan: String,
        val response: CableTVModel.MultichoiceSubscriptionResponse
) : ServiceResult {

    /**
     * Matches the product string exactly against the enum constant names; any other value,
     * including a different letter case, gets no logo.
     */
    override val printerLogo: Int? get() {
        return when (data.beneficiary.assignedProduct) {
            MultichoiceInteractor.MultichoiceProduct.DSTV.name -> R.drawable.dstv
            MultichoiceInteractor.MultichoiceProduct.GOTV.name -> R.drawable.gotv
            else -> null
        }
    }

    override fun toStatusObject(): StatusObject {
        // This trim removes only chars below space, so surrounding spaces stay and " 00" would not
        // equal "00".
        return StatusObject(response.responseCode.trim { it < ' ' } == "00").apply {
            statusReason = response.message
        }
    }

    @Throws(IOException::class)
    override fun printResult(printer: PrintfManager) {

        printer.printTabSpace(7)
        // The title is the product string plus " Subscription", for example "DSTV Subscription".
        printer.printText(data.beneficiary.assignedProduct + " Subscription")
        printer.printfWrap(2)

        val status = if (response.responseCode.trim { it < ' ' } == "00")
            "Transaction Approved"
        else
            "Transaction Declined"

        printer.printTabSpace(6)
        printer.printText(status.toUpperCase())
        printer.printfWrap()

        printer.printTwoColumn("Customer Name", data.beneficiary.displayInfo)
        printer.printTwoColumn("IUC", data.beneficiary.data)
        printer.printTwoColumn("Purchased Plan", plan)
        // Date and Reference are printed unconditionally, unlike the airtime receipt, which checks
        // the reference first.
        printer.printTwoColumn("Date", response.data.date)
        printer.printTwoColumn("Reference", response.data.reference)

        printer.printTabSpace(8)
        printer.printText("**********")
        printer.printfWrap()

        printer.printTabSpace(10)
        printer.printText("N " + (data.amount).toCurrencyString())
        printer.printfWrap()

        printer.printTabSpace(8)
        printer.printText("**********")
        printer.printfWrap(2)

        printer.printText(response.message)
        printer.printfWrap()
    }

}
