/*
 * Runs the bank-selection step of a transfer and hands its inputs to TransferAmountEntry. The
 * bottom sheet's callback fills selectedBank, which validateInputs and the intent extras then
 * read. Withdrawals never wait for input: onCreate ends this screen and forwards to amount entry
 * at once. Every other type goes on only when Continue passes validation. Both paths send the same
 * extras, keyed by the companion constants.
 */
package com.quavirex.payvice.vas.vicebanking.ui

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.quavirex.payvice.R
import com.quavirex.payvice.databinding.ActivityTransferBankSelectionBinding
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.vas.vicebanking.model.ViceBankingModel

class TransferBankSelection : AppCompatActivity() {

    lateinit var binding: ActivityTransferBankSelectionBinding

    /**
     * If the "transfer_type" extra is missing, casting null to this non-null type throws on first
     * read, which happens in onCreate.
     */
    private val mTransactionType: TransferAmountEntry.TRANSACTION_TYPE by lazy {
        intent.getSerializableExtra("transfer_type") as TransferAmountEntry.TRANSACTION_TYPE
    }

    lateinit var bankListDialog: BankListBottomSheeft

    /**
     * Stays null until the user picks a bank in the sheet, so selectedBank?.bankCode.toString()
     * gives the text "null" when nothing is picked.
     */
    var selectedBank: ViceBankingModel.BankCode? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_bank_selection)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_transfer_bank_selection)

        // The callback stores the pick, shows its name in the field and closes the sheet, so one
        // tap both selects and dismisses.
        bankListDialog = BankListBottomSheeft { bank ->
            selectedBank = bank
            binding.bankListEditText.setText(bank.bankName)
            bankListDialog.dismiss()
        }

        binding.bankListEditText.setOnClickListener {
            // The isAdded check keeps a second tap from adding the same fragment again while it is
            // already showing.
            if (this::bankListDialog.isInitialized && !bankListDialog.isAdded) {
                bankListDialog.show(supportFragmentManager, "ISSUE_TRANSACTION_DIALOG")
            }
        }

        // Withdrawals skip bank selection and go straight to amount entry
        if (mTransactionType == TransferAmountEntry.TRANSACTION_TYPE.WITHDRAWAL) {
            // finish() only marks the activity to close and does not return, so the intent below
            // is still started.
            this@TransferBankSelection.finish()
            startActivity(Intent(this, TransferAmountEntry::class.java).also {
                // These fields are read straight after inflation, before the user can type, so
                // they hold only the layout's starting content and the bank extras are "null".
                it.putExtra(BANK_CODE, selectedBank?.bankCode.toString())
                it.putExtra(ACCOUNT_NUMBER, findViewById<EditText>(R.id.tv_account_number).text.toString())
                it.putExtra(BANK_NAME, selectedBank?.bankName.toString())
                it.putExtra(EXTRA_TRANSACTION_TYPE, mTransactionType)
                it.putExtra(NARRATION, findViewById<EditText>(R.id.comment).text.toString())
                it.putExtra(PHONE, findViewById<EditText>(R.id.tv_phone).text.toString())
            })

        }


        binding.actionNext.setOnClickListener {

            if (validateInputs()) {
                startActivity(Intent(this, TransferAmountEntry::class.java).also {
                    it.putExtra(BANK_CODE, selectedBank?.bankCode.toString())
                    it.putExtra(ACCOUNT_NUMBER, findViewById<EditText>(R.id.tv_account_number).text.toString())
                    it.putExtra(BANK_NAME, selectedBank?.bankName.toString())
                    it.putExtra(NARRATION, findViewById<EditText>(R.id.comment).text.toString())
                    it.putExtra(PHONE, findViewById<EditText>(R.id.tv_phone).text.toString())
                    it.putExtra(EXTRA_TRANSACTION_TYPE, mTransactionType)
                })
            }

        }

    }

    /**
     * Checks stop at the first failure, so only one error shows at a time. The rules are an
     * account number of exactly 10 characters, a phone number accepted by Helper, a narration
     * of at least 3 characters, and a selected bank.
     */
    private fun validateInputs(): Boolean {

        // Only length is checked here: "0123456789" passes, while 9 or 11 characters fail.
        if (binding.tvAccountNumber.text.toString().length != 10) {
            binding.tvAccountNumber.error = "Enter valid account number"
            return false
        }
        if (!Helper.isValidPhoneInput(findViewById(R.id.tv_phone))) {
            return false
        }
        if (findViewById<EditText>(R.id.comment).text.toString().length < 3) {
            findViewById<EditText>(R.id.comment).error = "Enter a narration"
            return false
        }
        // The bank is checked last, so its error appears only once the three text fields pass.
        if (selectedBank == null) {
            binding.bankListEditText.error = "Select a bank"
            return false
        }

        return true
    }

    companion object {

        /**
         * Intent extra keys written by this screen for TransferAmountEntry to read.
         */
        const val BANK_CODE = "bank_code"
        const val ACCOUNT_NUMBER = "account_number"
        const val BANK_NAME = "bank_name"
        const val EXTRA_TRANSACTION_TYPE = "transaction_type"
        const val NARRATION = "narration"
        const val PHONE = "phone"


    }
}
