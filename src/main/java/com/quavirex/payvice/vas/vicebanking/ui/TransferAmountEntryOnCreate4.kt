package com.quavirex.payvice.vas.vicebanking.ui

import android.util.Log
import android.widget.TextView
import androidx.lifecycle.Observer
import com.quavirex.payvice.R
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.vas.vicebanking.model.ViceBankingModel
import org.jetbrains.anko.alert
import org.jetbrains.anko.okButton

internal class TransferAmountEntryOnCreate4(private val transferAmountEntry: TransferAmountEntry) : Observer<ViceBankingModel.WithdrawalValidationResponse> {

    override fun onChanged(t: ViceBankingModel.WithdrawalValidationResponse?) {
        transferAmountEntry.progressDialog.dismiss()
        Log.d("okh", t.toString())
        // Thousands separators are stripped so the amount stored for debit and shown in the alert
        // is plain digits, e.g. "1,500" becomes "1500".
        val amountString = transferAmountEntry.findViewById<TextView>(R.id.txtAmount).text.toString().replace(",", "")
        transferAmountEntry.amountToDebit = amountString
        // "00" is the only successful validation response code
        when {
            // Only characters below space are trimmed from the ends, not spaces. A null response
            // or null code also lands here.
            t?.responseCode?.trim { it < ' ' } != "00" -> transferAmountEntry.alert {
                title = "Response"
                message = t?.message ?: ""
                okButton {

                }
            }.show()
            else -> t!!.let {
                transferAmountEntry.mProductCode = t.data!!.productCode
                transferAmountEntry.mAccountName = t.data!!.beneficiaryName
                transferAmountEntry.mConvenienceFee = t.data!!.convenienceFee.toString()
                // The beneficiary name and fee are also kept in SecureStorage under "currentName"
                // and "conveniencefee".
                SecureStorage.store("currentName", transferAmountEntry.mAccountName)
                SecureStorage.store("conveniencefee", transferAmountEntry.mConvenienceFee)
                transferAmountEntry.alert {
                    title = t.message.toString()
                    message = "Amount- N${amountString}\nConvenience fee - N${t.data!!.convenienceFee.toFloat()}"
                    // Card payment starts only when Continue is tapped.
                    positiveButton("Continue") {

                        transferAmountEntry.payWithCard(t)

                    }
                }.show()
            }
        }
    }
}
