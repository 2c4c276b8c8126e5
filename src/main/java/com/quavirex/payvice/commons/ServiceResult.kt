package com.quavirex.payvice.commons

import com.cyrotor.bluetoothprinterlib.Manaer.PrintfManager
import com.quavirex.payvice.data.source.local.entitiy.Beneficiary
import java.io.IOException
import java.io.Serializable

/**
 * Result from a financial service
 *
 */
interface ServiceResult : Serializable {
    /**
     * To status object
     *
     * @return status object for this result
     */
    fun toStatusObject(): StatusObject

    /**
     * Print result
     *
     * @param printer printer SDK
     */
    @Throws(IOException::class)
    fun printResult(printer: PrintfManager)

    /**
     * Printer logo. Null if there is no logo
     */
    val printerLogo: Int?

    /**
     * Mapped data
     *
     * @property allData
     * @property amount
     * @property status
     */
    data class MappedData(val allData: Map<String, String>, var amount: String, var status: String) : Serializable
    /**
     * Results are Serializable, so this data travels with them. The amount is an Int, printed
     * through toCurrencyString with an "N " prefix.
     */
    data class Data(val beneficiary: Beneficiary, val amount: Int) : Serializable
}
