/*
 * Handles the withdrawal validation result for TransferAmountEntry. It closes the progress dialog
 * and records the typed amount. A failed response is shown in an alert. On success it copies the
 * product code, beneficiary name and fee into the entry and SecureStorage. A confirmation alert
 * then starts card payment only when Continue is tapped.
 */
package com.quavirex.payvice.vas.vicebanking.ui

import android.util.Log
import android.widget.TextView
import androidx.lifecycle.Observer
import com.quavirex.payvice.R
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.vas.vicebanking.model.ViceBankingModel
import org.jetbrains.anko.alert
import org.jetbrains.anko.okButton

internal class WithdrawalValidationObserver(private val entry: TransferAmountEntry) : Observer<ViceBankingModel.WithdrawalValidationResponse> {

    override fun onChanged(t: ViceBankingModel.WithdrawalValidationResponse?) {
        entry.progressDialog.dismiss()
        Log.d("okh", t.toString())
        // Thousands separators are dropped, so "1,500.00" becomes "1500.00".
        val amountString = entry.findViewById<TextView>(R.id.txtAmount).text.toString().replace(",", "")
        entry.amountToDebit = amountString
        // "00" is the only successful validation response code
        when {
            // The trim removes only control characters below space, not spaces. A null response or
            // code also fails the match and shows the error alert.
            t?.responseCode?.trim { it < ' ' } != "00" -> entry.alert {
                title = "Response"
                // Shows an empty message when the response itself is null.
                message = t?.message ?: ""
                okButton {

                }
            }.show()
            else -> t.let {
                entry.mProductCode = t.data.productCode
                entry.mAccountName = t.data.beneficiaryName
                entry.mConvenienceFee = t.data.convenienceFee.toString()
                // The name and fee are saved under fixed keys, so each successful validation
                // overwrites the values saved before.
                SecureStorage.store("currentName", entry.mAccountName)
                SecureStorage.store("conveniencefee", entry.mConvenienceFee)
                entry.alert {
                    title = t.message.toString()
                    message = "Amount- N${amountString}\nConvenience fee - N${t.data.convenienceFee.toFloat()}"
                    positiveButton("Continue") {

                        // Payment runs only from this button, with the full validated response
                        // passed on.
                        entry.payWithCard(t)

                    }
                }.show()
            }
        }
    }
}
