/*
 * Runs a cable TV subscription payment screen: the user types a smart card number, which is sent
 * for validation once it reaches 10 characters. A successful lookup opens a dialog. RENEW switches
 * the form to paying the outstanding amount on the current bouquet. Change Plan keeps plan and
 * month selection, where the months spinner and the chosen plan set the total. Payment is a chain
 * of activity results: PIN entry, then payment option, then a wallet or debit card call on the
 * view model. The view model reports progress, errors, lookups, plans and results through LiveData
 * observers registered in initControls.
 */
package com.quavirex.payvice.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.quavirex.payvice.R
import com.quavirex.payvice.base.interactor.MultichoiceInteractor
import com.quavirex.payvice.commons.Service
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.dialogs.MultichoicePlanDialog
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PaymentOption
import com.quavirex.payvice.util.VasServices
import com.quavirex.payvice.util.showError
import com.quavirex.payvice.util.showPaymentOption
import com.quavirex.payvice.util.showPinEntry
import com.quavirex.payvice.util.showRenewPaymentOption
import com.quavirex.payvice.util.showRenewPinEntry
import com.quavirex.payvice.util.showResultScreen
import com.quavirex.payvice.vas.cabletv.model.CableTVModel
import com.quavirex.payvice.vas.cabletv.viewmodel.MultichoiceViewModel
import com.quavirex.payvice.viewmodelfactory.ViewModelFactory
import com.jakewharton.rxbinding2.widget.textChanges
import kotlinx.android.synthetic.main.activity_multichoice.*
import java.util.concurrent.TimeUnit

/**
 * Also serves as the item-selected listener for the months spinner, which populateSpinners
 * registers.
 */
class MultichoiceActivity : BaseServiceActivity(), AdapterView.OnItemSelectedListener {

    /**
     * Set only from a successful lookup; reading it before one arrives throws
     * UninitializedPropertyAccessException.
     */
    lateinit var productCode : String
    /**
     * Filled by the selectPlanLiveData observer; isValidInput refuses to proceed while it is null.
     */
    private var selectedPlan: CableTVModel.Bouquet? = null
    /**
     * Created on first access through ViewModelProviders, so it is the same instance across
     * configuration changes for this activity.
     */
    internal val viewModel: MultichoiceViewModel by lazy {
        ViewModelProviders.of(this, ViewModelFactory(application)).get(MultichoiceViewModel::class.java)
    }
    internal var planDialog: MultichoicePlanDialog? = null
    /**
     * Mirrors viewModel.isIucValidated. Every text change pushes false. In this class only the
     * Change Plan button pushes true.
     */
    internal var isValidated = false
    /**
     * Assigned only in the renewBtn handler, just before renewal PIN entry starts.
     */
    lateinit var beneficiary: String
    /**
     * Outstanding amount from the last successful lookup, converted with toInt(). The renewal
     * payment option receives it.
     */
    var amount = 0
    /**
     * Index into the current plan's items when reading renewalName; this class never reassigns it,
     * so the first item is read.
     */
    var position = 0
    var renewalName = ""
    var renewalCurrentName = ""
    /**
     * Holds the spinner text, or "12"/"3" for the two fixed-term plans. Proceed rejects "0" and
     * "Select months", and continuePayment converts it with toInt().
     */
    private var monthsSelected: String = ""
    /**
     * Total for a change-plan payment, computed in onItemSelected or the plan observer and passed
     * to showPaymentOption and subscribe.
     */
    private var monthAmount: Int = 0
    private var planAmount: Int = 0
    private var planName: String = ""

    /**
     * Built once and reused for every lookup. Only its message is replaced, and the observer skips
     * lookups while it is showing.
     */
    private val alertDialog: AlertDialog by lazy {
        AlertDialog.Builder(this)
                .setTitle("Validate IUC")
                .setNegativeButton("RENEW") { _, _ ->
                    selectAmountLayout.visibility = View.GONE
                    // RENEW hides the plan and month controls, shows the current bouquet and
                    // outstanding amount, and swaps proceedBtn for renewBtn.
                    monthsSpinnerLayout.visibility = View.GONE
                    total_text.visibility = View.GONE
                    multiple_payment_text.visibility = View.GONE
                    renewPlanNameLayout.visibility = View.VISIBLE
                    renewPlanAmountLayout.visibility = View.VISIBLE
                    renewPlanNameText.text = renewalCurrentName
                    renewPlanAmountText.text = amount.toString()
                    // Moves focus to the phone number, the only input the renewal path checks.
                    phoneTIL.requestFocus()
                    proceedBtn.visibility = View.GONE
                    renewBtn.visibility = View.VISIBLE

                }
                .setPositiveButton("Change Plan") { _, _ ->
                        selectAmountLayout.visibility = View.VISIBLE
                        // Change Plan restores the plan and month controls and the proceed button.
                        monthsSpinnerLayout.visibility = View.VISIBLE
                        total_text.visibility = View.VISIBLE
                        multiple_payment_text.visibility = View.VISIBLE
                        renewPlanNameLayout.visibility = View.GONE
                        renewPlanAmountLayout.visibility = View.GONE
                        renewBtn.visibility = View.GONE
                        proceedBtn.visibility = View.VISIBLE
                    // This marks the card validated, which unlocks the plan picker; RENEW never
                    // sets it, and renewBtn does not depend on it.
                    viewModel.setSmartCardIsValidated(true)
                }
                .create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multichoice)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Without the SERVICE extra the activity finishes. A name missing from
        // VasServices.SERVICES makes the !! throw NullPointerException.
        val service = intent?.getStringExtra("SERVICE")
        if (service != null) {
            this.service = VasServices.SERVICES[service]!!
            viewModel.setService(this.service)
        } else {
            finish()
        }



    }

    override fun initControls() {
        super.initControls()

        // The hint is looked up by service name; a name with no entry leaves the hint null.
        beneficiaryEdit.hint = VasServices.VAS_SERVICE_INPUT_TEXT_DESC[service.name]

        // delay shifts every change by 300 ms rather than dropping the earlier ones, so each edit
        // that leaves 10 or more characters starts its own validation. Every edit first clears the
        // validated flag (on the main thread, before the delay).
        beneficiaryEdit
                .textChanges()
                .doOnNext { viewModel.setSmartCardIsValidated(false) }
                .delay(300, TimeUnit.MILLISECONDS)
                .subscribe {
                    // A 9-character entry does nothing, while 10 or more starts validation. delay
                    // emits on RxJava's computation scheduler, so the progress dialog is posted to
                    // the UI thread.
                    if (it != null && it.length >= 10) {
                        runOnUiThread { showProgressDialog(true, "Validating card") }
                        viewModel.validateIuc(it.toString())
                    }
                }

        // Plans are fetched only once the card is validated. Each non-null emission dismisses any
        // open plan dialog before showing a new one. The chosen plan goes to setSelectedPlan and
        // returns through selectPlanLiveData.
        selectAmountLayout.setOnClickListener {
            if (isValidated){
                viewModel.getPlans().observe(this, Observer { plans ->
                    if (plans != null) {
                        planDialog?.dismiss()
                        planDialog = MultichoicePlanDialog.newInstance(plans) {
                            viewModel.setSelectedPlan(it)
                        }
                        planDialog?.show(supportFragmentManager, "Plan Dialog")
                    }
                })
            }else {
                // An unvalidated card marks the card field with an error instead of opening the
                // plan picker.
                beneficiaryEdit.error = "Smart card is not validated"
                Helper.showErrorAnim(beneficiaryEdit)
            }

        }
        proceedBtn.setOnClickListener {
            if (isValidInput()) {
                // Input checks pass first; then a real month count is required before PIN entry
                // starts with showPinEntry.
                if (monthsSelected !="0"&& monthsSelected!="Select months") {
                    showPinEntry(this)
                } else {
                    Snackbar.make(cable_tv_layout, "Ticket quantity selected must be greater that 0", Snackbar.LENGTH_LONG).show()
                }
            }

        }


        // Any error closes the progress dialog before it is shown to the user.
        viewModel.errorWatcher.observe(this, Observer {
            it?.printStackTrace()
            showProgressDialog(false)
            showError(this, it)
        })

        viewModel.progressDialogLiveData.observe(this, Observer {
            // Each emission is a pair of visibility flag and message for the shared progress
            // dialog.
            it?.let { (display, message) ->
                showProgressDialog(display, message)
            }
        })

        viewModel.paymentResponseLiveData.observe(this, Observer {
            showProgressDialog(false)
            // A null result only closes the progress dialog.
            if (it != null) showResultScreen(this, it)
        })

        // Once a product arrives its name is shown and the product button is disabled.
        viewModel.productLiveData.observe(this, Observer<MultichoiceInteractor.MultichoiceProduct> {
            if (it != null) {
                productText.text = it.name.capitalize()
                selectProductBtn.isEnabled = false
            }
        })

        viewModel.isIucValidated.observe(this, Observer {
            if (it != null) {
                isValidated = it
            }
        })

        // Every lookup response closes the progress dialog, even one ignored because the dialog is
        // already open.
        viewModel.lLookUpResponse.observe(this, Observer { result ->
            showProgressDialog(false)
            Log.e("result", Gson().toJson(result))
            if (result != null && !alertDialog.isShowing){
                Log.e("rrrrrr", (result.responseCode.trim { it < ' ' } == "00").toString())
                // Characters below space are trimmed before comparing with "00", so a code such as
                // "00\n" counts as success.
                if (result.responseCode.trim { it < ' ' } == "00"){
                    phoneTIL.visibility = View.VISIBLE
                    productCode = result.data.productCode
                    amount = result.data.renew.outstandingAmount.toInt()
                    // Throws IndexOutOfBoundsException if the current plan has no items.
                    renewalName = result.data.renew.currentPlan.items[position].name
                    renewalCurrentName = result.data.renew.currentBouquet
                    // The message combines the server message, the customer name (blank when null)
                    // and the card number as typed.
                    alertDialog.setMessage("Message: ${result.data.message}" +
                            "\n \n Customer Name: ${result.data.name ?: ""} " +
                            "\n \nSmart Card Number: ${beneficiaryEdit.text}" +
                            "\n")
                    alertDialog.show()

                }else{
                    // Any code other than "00" shows the response message as an error.
                    showError(this, Throwable(result.message))

                }
            }
        })

        // Setting a plan updates the label, price and name. planAmount needs an integer string,
        // since String.toInt() throws NumberFormatException on something like "4500.00".
        viewModel.selectPlanLiveData.observe(this, Observer { plan ->
            if (plan != null) {
                selectedPlan = plan
                selectableAmountText.text = plan.amount + " - " + plan.name
                planAmount = plan.amount.toInt()
                planName = plan.name


                // These two plan names hide the spinner and charge the plan price once. For
                // example, a price of 9000 on the yearly name gives monthAmount 9000 and
                // monthsSelected "12".
                if ((planName == "GOtv Smallie - yearly") || (planName == "GOtv Smallie - quarterly")) {
                    monthsSpinnerLayout.visibility = View.GONE
                    total_month_layout.visibility = View.GONE
                    if (planName == "GOtv Smallie - yearly") {

                        monthAmount = planAmount
                        monthsSelected = "12"
                    }
                    if (planName == "GOtv Smallie - quarterly") {

                        monthAmount = planAmount
                        monthsSelected = "3"
                    }
                } else {
                    monthsSpinnerLayout.visibility = View.VISIBLE
                    total_month_layout.visibility = View.VISIBLE
                    // Other plans recompute the total for the spinner's current choice, since a
                    // new price changes it without any spinner event.
                    onItemSelected(monthsSpinner, null, monthsSpinner.selectedItemPosition, monthsSpinner.selectedItemId)
                }

                // Closes the picker once the selection has been applied.
                planDialog?.dismiss()

            }
        })

        renewBtn.setOnClickListener {
            // Renewal checks only the phone number, then stores the card number and starts renewal
            // PIN entry.
            if(isValidPhoneNumber()){
                beneficiary = beneficiaryEdit.text.toString()
                showRenewPinEntry(this)
            }

        }

        populateSpinners()


    }

    private fun populateSpinners() {
        ArrayAdapter.createFromResource(
                this,
                R.array.multichoice_payment_months,
                R.layout.spinner_item
        ).also { months ->
            months.setDropDownViewResource(R.layout.spinner_item)
            // The months spinner uses the multichoice_payment_months array, with the same item
            // layout for the closed and drop-down views.
            monthsSpinner.adapter = months
        }
        monthsSpinner.onItemSelectedListener = this
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Throws when called with a null parent; the direct call from the plan observer always
        // passes monthsSpinner.
        if (parent == null) throw(NullPointerException())

        when (parent.id) {
            R.id.monthsSpinner -> {
                // "1" to "10" multiply the plan price by that number, "12" multiplies it by 11,
                // and any other text charges the price once. With a price of 2000, "3" gives 6000
                // and "12" gives 22000.
                monthsSelected = parent.getItemAtPosition(position).toString()
                if (monthsSelected == "1") {
                    monthAmount = planAmount * monthsSelected.toInt()
                } else if (monthsSelected == "2") {
                    monthAmount = planAmount * monthsSelected.toInt()
                } else if (monthsSelected == "3") {
                    monthAmount = planAmount * monthsSelected.toInt()
                } else if (monthsSelected == "4") {
                    monthAmount = planAmount * monthsSelected.toInt()
                } else if (monthsSelected == "5") {
                    monthAmount = planAmount * monthsSelected.toInt()
                } else if (monthsSelected == "6") {
                    monthAmount = planAmount * monthsSelected.toInt()
                } else if (monthsSelected == "7") {
                    monthAmount = planAmount * monthsSelected.toInt()
                } else if (monthsSelected == "8") {
                    monthAmount = planAmount * monthsSelected.toInt()
                } else if (monthsSelected == "9") {
                    monthAmount = planAmount * monthsSelected.toInt()
                } else if (monthsSelected == "10") {
                    monthAmount = planAmount * monthsSelected.toInt()
                } else if (monthsSelected == "12") {
                    monthAmount = planAmount * 11
                } else {
                    monthAmount = planAmount
                }

                // Shows the total with a naira sign, for example "₦ 6000".
                multiple_payment_text.text = "₦ " + monthAmount
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Pay path: the PIN result opens the payment option with monthAmount, and its result calls
     * continuePayment. Renew path: the renewal PIN result opens the renew option with amount, and
     * its result calls renewPayment. Each result is checked against all four codes independently.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == UserPinEntryActivity.PIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) throw(NullPointerException())
            // Stored on the inherited field so the payment step that follows can pass it on.
            encryptedUserPin = data.getStringExtra("pin_data")

            val amount = selectedPlan?.amount?.toDouble()


            val beneficiary = beneficiaryEdit.text.toString()

            showPaymentOption(PaymentOption.Mode.PAY, monthAmount, beneficiary)

        }
        if (requestCode == PaymentOptionActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A null data fails the cast to PaymentOption and throws. card uses as?, so it is null
            // when no card was returned.
            val option = data?.getSerializableExtra("option") as PaymentOption
            val card = data.getSerializableExtra("selected_card") as? Card

            continuePayment(option, card)
        }
        if (requestCode == UserPinEntryActivity.RENEW_PIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) throw(NullPointerException())
            encryptedUserPin = data.getStringExtra("pin_data")
            val beneficiary = beneficiaryEdit.text.toString()

            showRenewPaymentOption(PaymentOption.Mode.RENEW, amount, beneficiary)

        }
        if (requestCode == PaymentOptionActivity.RENEW_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val option = data?.getSerializableExtra("option") as PaymentOption
            val card = data.getSerializableExtra("selected_card") as? Card

            renewPayment(option, card)
        }
    }

    /**
     * Wallet payments send the month count and total. Card payments pass the card and a
     * DebitCardProcessor holding the PIN, with no month count or amount.
     */
    private fun continuePayment(paymentOption: PaymentOption, card: Card?) {

        val beneficiary = beneficiaryEdit.text.toString()

        when(paymentOption) {
            PaymentOption.WALLET -> {

                showProgressDialog(true, "Completing payment... Please wait")
                viewModel
                    .subscribe(
                            beneficiary,
                            encryptedUserPin,
                            ben_PhoneNo.text.toString(),
                            monthsSelected.toInt(),
                            monthAmount.toString())
            }
            else -> {
                val processor = DebitCardProcessor(this, encryptedUserPin)
                showProgressDialog(true, "Completing payment... Please wait")
                viewModel
                    .subscribeWithCard(
                            beneficiary,
                            card,
                            processor,
                            ben_PhoneNo.text.toString())
            }
        }
    }

    /**
     * Renewal mirrors continuePayment but never passes an amount; only the card number, PIN, phone
     * and card or processor are sent.
     */
    private fun renewPayment(paymentOption: PaymentOption, card: Card?) {

        val beneficiary = beneficiaryEdit.text.toString()

        when(paymentOption) {
            PaymentOption.WALLET -> {

                showProgressDialog(true, "Completing payment... Please wait")
                viewModel
                    .renewSubscription(
                            beneficiary,
                            encryptedUserPin,
                            ben_PhoneNo.text.toString()
                )
            }
            else -> {
                val processor = DebitCardProcessor(this, encryptedUserPin)
                showProgressDialog(true, "Completing payment... Please wait")
                viewModel
                    .renewSubscriptionWithCard(
                            beneficiary,
                            card,
                            processor,
                            ben_PhoneNo.text.toString()
                )
            }
        }
    }



    /**
     * Checks run in order: card length and validation, then plan, then phone. The first failure
     * marks its field and returns false.
     */
    private fun isValidInput(): Boolean {
        if(beneficiaryEdit.text.length<10 || !isValidated){
            beneficiaryEdit.error = "Invalid Smart card"
            Helper.showErrorAnim(beneficiaryEdit)
            return false

        }
        if (selectedPlan == null) {
            selectableAmountText.error = "Select plan"
            Helper.showErrorAnim(selectAmountLayout)
            return false
        }

        if(!checkPhoneNumber(ben_PhoneNo)){
            return false
        }

        return true
    }

    private fun isValidPhoneNumber(): Boolean {
        if(!checkPhoneNumber(ben_PhoneNo)){
            return false
        }

        return true
    }
    fun checkPhoneNumber(phoneEditText: EditText) : Boolean {
        // Needs a global phone number format and at least 11 characters, so a 10-digit
        // "0803123456" is rejected.
        if(!PhoneNumberUtils.isGlobalPhoneNumber(phoneEditText.text.toString()) || phoneEditText.text.length < 11){
            Helper.showErrorAnim(phoneEditText)
            phoneEditText.error = "Enter phone number"
            return false
        }else{
            return true
        }

    }

    /**
     * Hooks that give the base activity its history, subtitle and service image views;
     * onSelectProduct does nothing here.
     */
    override fun getHistoryLayout(): View? = findViewById(R.id.historyLayout)

    override fun getHistoryListView(): RecyclerView? = list

    override fun getSubTitleView(): TextView? = subTitleText

    override fun onSelectProduct(product: Service.Product) {

    }

    override fun getServiceImageView(): ImageView? = serviceImage
}
