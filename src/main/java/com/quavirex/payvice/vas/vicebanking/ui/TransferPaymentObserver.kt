/*
 * Handles the reply to a transfer payment request. It first closes the entry screen's progress
 * dialog, then picks a path from the response code. A non-"00" code gives a decline alert. A "00"
 * code with data gives an approval alert with a Print button, and a "00" code without data gives
 * only an info dialog. Each alert button builds a TransactionModel, writes the "current*" keys
 * into SecureStorage, and opens ResultVasActivity with that model as the "transaction" extra.
 */
package com.quavirex.payvice.vas.vicebanking.ui

import android.content.Intent

import androidx.lifecycle.Observer

import com.quavirex.payvice.activities.ResultVasActivity
import com.quavirex.payvice.models.TransactionModel
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.vas.vicebanking.model.ViceBankingModel
import com.quavirex.poslib.host.Host

import java.io.Serializable

import org.jetbrains.anko.alert

class TransferPaymentObserver(private val entry: TransferAmountEntry):Observer<ViceBankingModel.TransferPaymentResponse>{
    override fun onChanged(response: ViceBankingModel.TransferPaymentResponse?) {
        entry.progressDialog.dismiss()

        // A null response throws here. The trim predicate strips only leading and trailing control
        // characters below space, so "00\r\n" becomes "00", while ordinary spaces are kept and
        // would fail the comparison.
        val code = response!!.responseCode.trim { it < ' ' }
        if (code != "00") {

            entry.alert {
                title = "Response"
                message = response.message
                positiveButton(android.R.string.ok) {
                    // With no data the reference falls back to an empty string, so "currentRef" is
                    // still overwritten and no stale reference is carried over.
                    val reference = if (response.data != null) response.data.reference else ""
                    val transaction:TransactionModel?

                    transaction = TransactionModel(
                            SecureStorage.retrieve(Helper.USER_ID, ""),
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            entry.amountToDebit.toDouble().toInt().toLong(),
                            0,
                            Host.TransactionType.CASH_IN,
                            "",
                            true,
                            "Declined",
                            "",
                            entry.mBankName,
                            "",
                            "",
                            ""
                    )

                    // These keys are written only when the user confirms the alert, not when the
                    // response arrives.
                    SecureStorage.store("currentservice", "Transfer")
                    SecureStorage.store("currentReason", "Transfer Unsuccessful")
                    SecureStorage.store("currentApproval", "Declined")
                    SecureStorage.store("currentRef", reference)
                    SecureStorage.store("currentAmount", entry.amountToDebit)
                    SecureStorage.store("currentPhone", entry.phone)

                    val intent = Intent(entry, ResultVasActivity::class.java)
                    intent.putExtra("transaction", transaction as Serializable)
                    entry.startActivity(intent)
                }
            }.show()

        } else {

            if (response.data != null) {
                entry.alert {
                    title = "Response"
                    message = response.message.toString()
                    positiveButton("Print") {

                        // "currentName" holds the account name that TransferValidationObserver
                        // stored after a successful validation.
                        val card = SecureStorage.retrieve("currentName", "")

                        val transaction = TransactionModel(
                                entry.mTerminalId,
                                "",
                                "",
                                response.data.reference,
                                card,
                                "",
                                "",
                                entry.amountToDebit.toDouble().toInt().toLong(),
                                0,
                                Host.TransactionType.CASH_IN,
                                "",
                                true,
                                "Approved",
                                "",
                                entry.mBankName,
                                "",
                                "",
                                ""
                        )
                        // Unlike the decline path, "currentRef" is not written here; the reference
                        // reaches the result screen only through the TransactionModel.
                        SecureStorage.store("currentservice", "Transfer")
                        SecureStorage.store("currentReason", "Transfer Successful")
                        SecureStorage.store("currentApproval", "Approved")

                        SecureStorage.store("currentAmount", entry.amountToDebit)
                        SecureStorage.store("currentPhone", entry.phone)
                        val intent = Intent(entry, ResultVasActivity::class.java)
                        intent.putExtra("transaction", transaction as Serializable)
                        entry.startActivity(intent)
                    }
                }.show()
            } else {
                // The server reported success but sent no data, so no transaction record is built
                // and no result screen opens.
                Helper.showInfoDialog(entry, "Error", response.message)
            }
        }
    }
}
