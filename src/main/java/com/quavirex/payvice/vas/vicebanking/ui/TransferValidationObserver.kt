/*
 * Handles the reply to an account validation that precedes a transfer. On a "00" code it copies
 * the product code, account name and convenience fee onto the entry screen and into SecureStorage.
 * While the screen is in view, it then asks the user to confirm before calling makeTransfer; any
 * other code shows the server message with a plain OK.
 */
package com.quavirex.payvice.vas.vicebanking.ui

import android.util.Log

import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.quavirex.payvice.R
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.vas.vicebanking.model.ViceBankingModel

import android.widget.TextView

import org.jetbrains.anko.alert

class TransferValidationObserver(private val entry: TransferAmountEntry) : Observer<ViceBankingModel.TransferValidationResponse> {

    override fun onChanged(response: ViceBankingModel.TransferValidationResponse?) {

        entry.progressDialog.dismiss()
        // A null response only closes the progress dialog and shows nothing to the user.
        if (response == null) {

        } else {
            Log.d("okh", "response " + Gson().toJson(response))


            // responseCode may be null; a null code is not equal to "00" and so takes the
            // error-alert path.
            val code = response.responseCode?.trim { it < ' ' }

            if (code != "00") {
                entry.alert {
                    title = "Response"
                    message = response.message
                    positiveButton(android.R.string.ok) {
                    }
                }.show()

            } else {

                entry.mProductCode = response.data.productCode
                entry.mAccountName = response.data.name
                entry.mConvenienceFee = response.data.convenienceFee.toString()

                // "currentName" is later read by TransferPaymentObserver when it prints an
                // approved transfer.
                SecureStorage.store("currentName", entry.mAccountName)
                SecureStorage.store("conveniencefee", entry.mConvenienceFee)
                SecureStorage.store("currentAccount", entry.mAccountNumber)

                // When the screen is not in view, the validated values are still stored, but no
                // prompt appears and no transfer starts.
                if (entry.inview)
                {

                    entry.alert {
                        title = response.message.toString()
                        message = "" + response.data.message + " \n\n Beneficiary - " + response.data.name + "\n\nAmount - N" + entry.amountToDebit + " " +
                                "\n\nConvenience fee - N" + response.data.convenienceFee.toFloat()
                        positiveButton("Continue") {
                            // The amount is re-read from txtAmount with commas removed ("1,500"
                            // becomes "1500") instead of using amountToDebit, and the transaction
                            // type is passed in lower case.
                            entry.makeTransfer(entry.mAccountNumber, entry.findViewById<TextView>(R.id.txtAmount).text.toString().replace(",",""), entry.mBankCode, entry.mTransactionType.toString().toLowerCase(),entry.phone)
                        }
                    }.show()

                }

            }
        }


    }
}
