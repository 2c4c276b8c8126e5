/*
 * Collects an account number, an amount and a beneficiary phone for a tolls-and-fares service and
 * pays through LCCViewModel. The proceed button works in two stages: first it asks the ViewModel
 * to validate the account, and after the user accepts the validation dialog the same button leads
 * to PIN entry. The entered PIN opens the payment option screen, and choosing the wallet option
 * sends the subscription using the looked-up customer name. The payment response opens
 * LCCResultActivity and closes this screen; editing the account after validation sends the button
 * back to the validation stage.
 */
package com.quavirex.payvice.vas.lcc.activites

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.quavirex.payvice.R
import com.quavirex.payvice.activities.BaseServiceActivity
import com.quavirex.payvice.activities.PaymentOptionActivity
import com.quavirex.payvice.activities.UserPinEntryActivity
import com.quavirex.payvice.commons.Service
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.dialogs.MultichoicePlanDialog
import com.quavirex.payvice.network.PaymentMethod
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PaymentOption
import com.quavirex.payvice.util.VasServices
import com.quavirex.payvice.util.showError
import com.quavirex.payvice.util.showPaymentOption
import com.quavirex.payvice.util.showPinEntry
import com.quavirex.payvice.vas.lcc.models.LCCModel
import com.quavirex.payvice.vas.lcc.viewmodel.LCCViewModel
import com.quavirex.payvice.viewmodelfactory.ViewModelFactory
import com.lornetro.richard.payviceconnect.model.DstvModel

class LCCActivity : BaseServiceActivity() {
    /**
     * Set only in the dialog's Ok handler; together with validatedAccount it decides which stage
     * the proceed button runs.
     */
    var validated = false
    private var toolbar: Toolbar? = null
    private var selectedPlan: DstvModel.Data? = null
    private var planDialog: MultichoicePlanDialog? = null

    var validationMessage: String = ""
    /**
     * Mirrors viewModel.isAccountValidated; isValidInput rejects the form while it is false.
     */
    private var isValidated: Boolean = false
    private var validatedAccount: String = ""

    /**
     * Created lazily, so its title is the validationMessage at the moment it is first shown; later
     * messages change only the dialog body, through setMessage.
     */
    private val alertDialog: AlertDialog by lazy {
        AlertDialog.Builder(this)
                .setTitle(validationMessage)
                .setPositiveButton("Ok") { _, _ ->
                    viewModel.setSmartCardIsValidated(true)
                    // Remembers the exact text that was validated; the proceed handler compares
                    // against it.
                    validatedAccount = findViewById<EditText>(R.id.accountNumber).text.toString()
                    val button = findViewById<Button>(R.id.proceedBtn)
                    button.text = "Proceed"
                    validated = true
                    val layout = findViewById<LinearLayout>(R.id.otherLayout)
                    layout.visibility = View.VISIBLE
                }.create()
    }

    override fun getHistoryLayout(): View? {
        return this.findViewById<LinearLayout>(R.id.historyLayout)

    }

    override fun getHistoryListView(): RecyclerView? {
        return this.findViewById<RecyclerView>(android.R.id.list)
    }

    override fun getSubTitleView(): TextView? {
        return this.findViewById<TextView>(R.id.subTitleText)
    }

    override fun getServiceImageView(): ImageView? {
        return this.findViewById<ImageButton>(R.id.serviceImage)
    }


    internal val viewModel: LCCViewModel by lazy {
        ViewModelProviders.of(this, ViewModelFactory(application)).get(LCCViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lcc)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Tolls and Fares"
        // The service comes from the "SERVICE" extra. A missing extra finishes the activity, and a
        // name absent from VasServices.SERVICES throws because of the !!.
        intent?.getStringExtra("SERVICE")?.let { service = VasServices.SERVICES[it]!!; viewModel.setService(service) } ?: finish()

    }

    override
    fun initControls() {
        super.initControls()
        findViewById<EditText>(R.id.accountNumber).hint = VasServices.VAS_SERVICE_INPUT_TEXT_DESC[service.name]
        findViewById<Button>(R.id.proceedBtn).setOnClickListener {
            // Example: after "1234" is validated, changing the field to "1235" falls to the else
            // branch and validates again.
            if (validated && findViewById<EditText>(R.id.accountNumber).text.toString() == validatedAccount) {
                if (isValidInput()) {
                    showPinEntry(this)
                }
            } else {

                if (validateAccountNumber()) {
                    // This dialog is hidden again by the progress or error observers.
                    showProgressDialog(true, "Validating Account")
                    viewModel.validateSmartCardCode(findViewById<EditText>(R.id.accountNumber).text.toString())
                }

            }
        }


        viewModel.errorWatcher.observe(this, Observer {
            it?.printStackTrace()
            showProgressDialog(false)
            showError(this, it)
        })

        viewModel.progressDialogLiveData.observe(this, Observer {
            it?.let {
                showProgressDialog(it.first, it.second)
            }
        })

        // Passes the typed amount and the result to LCCResultActivity, then closes this screen.
        viewModel.paymentResponseLiveData.observe(this, Observer {

            showProgressDialog(false)
            Intent(this, LCCResultActivity::class.java)
                    .let { intent ->
                        intent.putExtra("amount", findViewById<EditText>(R.id.txtAmount).text.toString())
                        intent.putExtra("result", it)
                        startActivity(intent)
                    }
            finish()
        })

        viewModel.productLiveData.observe(this, Observer {
            it?.let {
                findViewById<TextView>(R.id.productText).text = it.name.capitalize()
            }
        })
        viewModel.isAccountValidated.observe(this, Observer { response -> if (response != null) isValidated = response })
        viewModel.lSatatusMessage.observe(this, Observer { response -> if (response != null) validationMessage = response })
        // A message that arrives while the dialog is already showing is dropped.
        viewModel.lAccountValidation.observe(this, Observer { response ->
            if (response != null) {
                if (!alertDialog.isShowing) {
                    alertDialog.setMessage(response)
                    alertDialog.show()
                }
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == UserPinEntryActivity.PIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The PIN result must carry "pin_data"; the !! throws if it is missing.
            val pin = data?.getStringExtra("pin_data")!!
            setEncryptedUserPin(pin)
            // isValidInput ran before the PIN screen opened, so this text was an integer of at
            // least 10 at that point.
            val amount = findViewById<EditText>(R.id.txtAmount).text.toString().toInt()
            val msisdn = findViewById<EditText>(R.id.accountNumber).text.toString()
            showPaymentOption(PaymentOption.Mode.PAY, amount, msisdn, true)
        }

        if (requestCode == PaymentOptionActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val paymentOption = data?.getSerializableExtra("option") as PaymentOption
            val card = data?.getSerializableExtra("selected_card") as? Card
            // Requires that the ViewModel already holds a lookup response; the !! throws
            // otherwise.
            val lookupResponse = viewModel.lLookUpResponse.value!!
            continuePayment(paymentOption, card, lookupResponse)
        }
    }

    private fun continuePayment(paymentOption: PaymentOption, card: Card?, lookupResponse: LCCModel.LccValidationResponse) {

        val smartCardCode = findViewById<EditText>(R.id.accountNumber).text.toString()
        val amount = findViewById<EditText>(R.id.txtAmount).text.toString()
        // The value stored under Helper.STORED_PASSWORD is sent as the password argument.
        val payingMsisdn = SecureStorage.retrieve(Helper.STORED_PASSWORD, "")
        val mCustomer = "${lookupResponse.data.firstName} ${lookupResponse.data.lastName}"

        // Only the wallet option submits a payment; any other option does nothing, and the screen
        // stays as it is.
        when (paymentOption) {
            PaymentOption.WALLET -> {
                showProgressDialog(true, "Completing payment... Please wait")
                viewModel.subscribe(authPin = encryptedUserPin,
                        password = payingMsisdn,
                        paymentMethod = PaymentMethod.CASH.paymentMethod,
                        account = smartCardCode,
                        amount = amount,
                        customerName = mCustomer,
                        phone = findViewById<EditText>(R.id.beneficiaryPhoneNo).text.toString())
            }
            else -> {}
        }
    }


    /**
     * Passes any non-empty account number; an empty one marks the field and returns false.
     */
    private fun validateAccountNumber(): Boolean {
        var msg = false
        if (findViewById<EditText>(R.id.accountNumber).text.isNullOrEmpty()) {
            findViewById<EditText>(R.id.accountNumber).error = "Invalid Account number"
            Helper.showErrorAnim(findViewById<EditText>(R.id.accountNumber))
        } else {
            // The phone check result does not block validation
            Helper.isValidPhoneInput(findViewById<EditText>(R.id.beneficiaryPhoneNo))
            msg = true
        }
        return msg
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Home acts as back, and every item is reported as handled; the !! throws on a null item.
        if (item!!.itemId == android.R.id.home) onBackPressed()
        return true
    }

    private fun isValidInput(): Boolean {
        var msg = false
        // Checks run in order (account and validation, then empty amount, then minimum amount),
        // and only the first failing field gets an error.
        if (findViewById<EditText>(R.id.accountNumber).text.isNullOrEmpty() || !isValidated) {
            findViewById<EditText>(R.id.accountNumber).error = "Invalid Account number"
            Helper.showErrorAnim(findViewById<EditText>(R.id.accountNumber))
        } else {
            if (findViewById<EditText>(R.id.txtAmount).text.toString().isEmpty()) {
                findViewById<EditText>(R.id.txtAmount).error = "Invalid Amount"
                Helper.showErrorAnim(findViewById<EditText>(R.id.txtAmount))
            } else {
                // Any amount from 10 upward passes, for example "9" fails and "10" passes.
                // Text that is not a valid integer is treated as below 10 and shows an error.
                if ((findViewById<EditText>(R.id.txtAmount).text.toString().toIntOrNull() ?: 0) < 10) {
                    findViewById<EditText>(R.id.txtAmount).error = "Amount must not be less than 10"
                    Helper.showErrorAnim(findViewById<EditText>(R.id.txtAmount))

                } else {
                    msg = true
                }

            }
        }

        return msg

    }

    override fun onSelectProduct(product: Service.Product) {
    }
}
