/*
 * Runs the cable TV purchase screen, where a customer buys either a bundle or a free-amount top-up
 * for a smart card. onCreate picks the service's two products and wires the radio buttons. The
 * view model reports the current product back, and its observer switches between the bundle picker
 * and the amount field. initControls looks up each typed card number; a confirmed lookup sets the
 * validated flag that the proceed button requires. After that come PIN entry, then payment-option
 * selection (both returning through onActivityResult), then continuePayment, and finally the
 * payment-response observer, which opens the result screen.
 */
package com.quavirex.payvice.vas.cabletv.activites

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.BaseServiceActivity
import com.quavirex.payvice.activities.PaymentOptionActivity
import com.quavirex.payvice.activities.UserPinEntryActivity
import com.quavirex.payvice.commons.Service
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.dialogs.MultichoicePlanDialog
import com.quavirex.payvice.dialogs.StartimesBundleDialog
import com.quavirex.payvice.network.client.RetrofitClient
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PaymentOption
import com.quavirex.payvice.util.SingleImageTitleObject
import com.quavirex.payvice.util.VasServices
import com.quavirex.payvice.util.showError
import com.quavirex.payvice.util.showPaymentOption
import com.quavirex.payvice.util.showPinEntry
import com.quavirex.payvice.vas.cabletv.model.CableTVModel
import com.quavirex.payvice.vas.cabletv.model.StartimesPurchaseResponse
import com.quavirex.payvice.vas.cabletv.viewmodel.StartimesViewModel
import com.quavirex.payvice.viewmodelfactory.ViewModelFactory
import com.lornetro.richard.payviceconnect.model.DstvModel
import com.jakewharton.rxbinding2.widget.RxTextView

import java.io.Serializable
import java.util.concurrent.TimeUnit

import kotlin.properties.Delegates

class StartimesActivity : BaseServiceActivity() {

    private var planDialog: MultichoicePlanDialog? = null
    private var toolbar: Toolbar? = null
    /**
     * The bundle product is products[0] of the service and the top-up product is products[1]. Both
     * are assigned in onCreate and compared by name in the product observer.
     */
    private lateinit var bundleProduct: Service.Product
    private lateinit var topUpProduct: Service.Product

    /**
     * Created on first access through the factory. Because ViewModelProviders scopes it to this
     * activity, its LiveData outlives configuration changes.
     */
    internal val viewModel by lazy {
        ViewModelProviders.of(this, ViewModelFactory(application))
                .get(StartimesViewModel::class.java)
    }
    private var bundleDialog: StartimesBundleDialog? = null
    /**
     * Filled by the custom-bundles observer after a lookup. The bundle picker checks isInitialized
     * before use, so tapping it before any lookup shows an error instead of throwing.
     */
    lateinit var customBundle: List<SingleImageTitleObject>

    /**
     * Built once and reused for every lookup. Cancel clears the validated flag and returns focus
     * to the card field. Confirm sets the flag and reveals otherLayout, so the rest of the form
     * only appears after the customer accepts the looked-up name.
     */
    private val alertDialog: AlertDialog by lazy {
        AlertDialog.Builder(this).apply {
            setTitle("Validate Card")

            setNegativeButton(android.R.string.cancel) { _, _ ->
                viewModel.setSmartCardIsValidated(false)
                findViewById<EditText>(R.id.smartcardnumber).requestFocus()
            }

            setPositiveButton("Confirm Card") { _, _ ->
                viewModel.setSmartCardIsValidated(true)
                findViewById<LinearLayout>(R.id.otherLayout).visibility = View.VISIBLE
            }
        }.create()
    }

    /**
     * Holds the last bundle emitted by observeSelectedBundle. It is null until a bundle is picked,
     * and the bundle branch of onActivityResult dereferences it to derive mainAmt.
     */
    var startimesBundle: SingleImageTitleObject? = null
    /**
     * A Delegates.notNull property throws IllegalStateException if read before assignment. It is
     * assigned in the PIN result branch, which runs before the payment-response observer reads it.
     */
    var mainAmt by Delegates.notNull<Int>()
    private var selectedPlan: DstvModel.Data? = null

    /**
     * A local copy of the view model's validated flag, kept current by the isSmartcardValidated
     * observer. isValidInput reads it.
     */
    private var isValidated = false

    /**
     * Reads the radio button at call time, so the wallet branch follows whatever mode is checked
     * when payment continues.
     */
    private fun isBundleProduct(): Boolean = findViewById<RadioButton>(R.id.bundlesRadBtn_st).isChecked

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_startimes)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing intent or a missing SERVICE extra requests finish(). An unknown service key
        // makes the !! lookup throw.
        intent?.let { it ->
            if (it.getStringExtra("SERVICE") != null) {
                service = VasServices.SERVICES[it.getStringExtra("SERVICE")]!!
                bundleProduct = service.products[0]
                topUpProduct = service.products[1]
                findViewById<TextInputLayout>(R.id.recipientTIL_).hint = VasServices.VAS_SERVICE_INPUT_TEXT_DESC[service.name]
                viewModel.setService(service)
                // The radio is checked before its listener is attached further down, so no
                // callback fires. That is why setProduct(bundleProduct) is called explicitly on
                // the next line.
                findViewById<RadioButton>(R.id.bundlesRadBtn_st).isChecked = true
                viewModel.setProduct(bundleProduct)
            } else finish()
        } ?: finish()

        findViewById<RadioButton>(R.id.topUpRadBtn_st).setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked == true)
                viewModel.setProduct(topUpProduct)
        }
        findViewById<RadioButton>(R.id.bundlesRadBtn_st).setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                viewModel.setProduct(bundleProduct)
            }
        }
        // Matches the emitted product by name against the two stored products. Top-up shows the
        // free amount field and bundle shows the bundle selector. Either switch clears txtAmount
        // so an old amount is not carried across modes.
        viewModel.onSetProduct().observe(this, androidx.lifecycle.Observer {

            it?.also {
                findViewById<TextView>(R.id.productText).text = it.name
                when {
                    it.name == topUpProduct.name -> {
                        findViewById<RelativeLayout>(R.id.selectAmountLayout_).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.amountEntryLayout_).visibility = View.VISIBLE
                        findViewById<EditText>(R.id.txtAmount).setText("")
                    }
                    it.name == bundleProduct.name -> {
                        findViewById<RelativeLayout>(R.id.selectAmountLayout_).visibility = View.VISIBLE
                        findViewById<EditText>(R.id.txtAmount).setText("")
                        findViewById<RelativeLayout>(R.id.amountEntryLayout_).visibility = View.GONE
                    }
                }

            }
        })
    }

    @SuppressLint("CheckResult")
    override fun initControls() {
        super.initControls()

        // Reads service, so it depends on onCreate having assigned it from the intent extra.
        findViewById<EditText>(R.id.smartcardnumber).hint = VasServices.VAS_SERVICE_INPUT_TEXT_DESC[service.name]

        val cardNumberChanges = RxTextView.textChanges(findViewById<EditText>(R.id.smartcardnumber))
        // delay() shifts every emission by 300 ms but does not merge them. Each change at 11 or
        // more characters starts its own lookup. delay runs on RxJava's computation scheduler, so
        // the UI work below must be posted back with runOnUiThread. Every edit first clears the
        // validated flag (on the main thread, before the delay).
        cardNumberChanges.doOnNext { viewModel.setSmartCardIsValidated(false) }
                .delay(300, TimeUnit.MILLISECONDS)
                .subscribe {

                    // Lookups start at 11 characters, while isValidInput only demands 10 or more.
                    // Even so, a shorter number can never pass, because isValidated only turns
                    // true through the lookup dialog.
                    if (it != null && it.length >= 11) {
                        try {
                            runOnUiThread {
                                try {
                                    // validateAmount only blocks in top-up mode, so in bundle mode
                                    // every qualifying card change triggers a lookup.
                                    if (validateAmount()) {
                                        showProgressDialog(true, "Validating card")
                                        val amount = findViewById<EditText>(R.id.txtAmount).text.toString()
                                        // The second argument sent to validateSmartCardCode is the
                                        // amount text, or "0" when the field is empty, which is
                                        // the case in bundle mode.
                                        val smartCardNo = if (amount.isEmpty()) "0" else findViewById<EditText>(R.id.txtAmount).text.toString()
                                        viewModel.validateSmartCardCode(it.toString(), smartCardNo)
                                    }

                                } catch (e: Throwable) {
                                    showError(this, RetrofitClient.getUserFriendlyException(e))
                                }
                            }
                        } catch (e: Throwable) {
                            showError(this, Throwable("Enter an exception occurred "))
                        }

                    }
                }



        // Stores the bundle, closes the picker, and writes "amount - title" into the label.
        // isValidInput later checks that label for blank text in bundle mode.
        viewModel.observeSelectedBundle().observe(this, androidx.lifecycle.Observer<SingleImageTitleObject> {
            startimesBundle = it
            if (it != null) {
                bundleDialog?.dismiss()
                Log.e("it xxxxxxxxxxxxxxx ", Gson().toJson(it))
                findViewById<TextView>(R.id.selectableAmountText_).text = it.amount + " - " + it.title
                findViewById<TextView>(R.id.selectableAmountText_).error = null

            }
        })
        findViewById<RelativeLayout>(R.id.selectAmountLayout_).setOnClickListener {
            showProgressDialog(true, "Getting bundles...")
            showProgressDialog(false)

            if (this::customBundle.isInitialized) {
                // viewModel::setBundleSelection is handed to the dialog as its selection callback.
                bundleDialog = StartimesBundleDialog.newInstance(customBundle, viewModel::setBundleSelection)
                bundleDialog?.show(supportFragmentManager, "Bundle Dialog")
            } else {

                showError(this, Throwable("No Bundle Data. Please revalidate your IUC Number "))
            }
        }

        // Only opens PIN entry when all fields pass. The entered PIN returns through the
        // PIN_REQUEST_CODE branch of onActivityResult.
        findViewById<Button>(R.id.proceedBtn_).setOnClickListener {
            if (isValidInput()) {
                showPinEntry(this)
            }
        }

        viewModel.getErrorWatcher().observe(this, androidx.lifecycle.Observer {
            it?.printStackTrace()
            showProgressDialog(false)
            showError(this, it)
        })

        // The LiveData carries a pair of the show flag and the progress message.
        viewModel.getProgressDialogLiveData().observe(this, androidx.lifecycle.Observer {
            it?.also {
                val show = it.first
                val message = it.second

                showProgressDialog(show, message)
            }

        })

        viewModel.getPaymentResponseLiveData().observe(this, androidx.lifecycle.Observer {
            showProgressDialog(false)

            val message = it?.message
            // Strips leading and trailing control characters before comparing. A message reading
            // "N/A" is replaced by the response description; otherwise the untrimmed message is
            // shown.
            val trimmedMessage = message?.trim { c -> c < ' ' }
            val shownMessage = if (trimmedMessage == "N/A") it?.description else message
            val start =
                    StartimesPurchaseResponse(
                            error = it?.error,
                            message = shownMessage, reference = it?.reference,
                            name = it?.name, smartCardCode = it?.smartCardCode, transactionID = it?.transactionID)
            val resultIntent = Intent(this, StartimesResultActivity2::class.java)
            resultIntent.putExtra("amount", mainAmt.toString())
            resultIntent.putExtra("result", start as Serializable)
            startActivity(resultIntent)
            // Finishing removes this form from the back stack, so returning from the result screen
            // does not land on a completed purchase.
            finish()
        })

        viewModel.getProductLiveData().observe(this, androidx.lifecycle.Observer {
            it?.also {
                // This observer also disables selectProductBtn, since the product is chosen
                // through the radio buttons instead.
                findViewById<TextView>(R.id.productText).text = it.name.capitalize()
                findViewById<RelativeLayout>(R.id.selectProductBtn).isEnabled = false
            }
        })

        viewModel.isSmartcardValidated().observe(this, androidx.lifecycle.Observer {
            it?.also {
                isValidated = it
            }
        })
        viewModel.getCustomBundlesLiveData().observe(this, androidx.lifecycle.Observer {
            Log.e("result >>>> ", Gson().toJson(it))

            customBundle = it!!
        })

        viewModel.lLookUpResponse.observe(this, androidx.lifecycle.Observer {
            showProgressDialog(false)

            if (it != null) {
                // Each card edit can produce another lookup response. While the confirmation
                // dialog is open, later responses are ignored rather than overwriting its message.
                if (alertDialog.isShowing) return@Observer
                // Only a trimmed response code of "00" opens the confirmation; any other code
                // shows the response's message as an error.
                if (it.responseCode.trim { c -> c < ' ' } == "00") {
                    alertDialog.apply {
                        val details = "${it.name}\n \n" +
                                " Type: ${it.bouquet ?: ""} \n"
                        setMessage("Customer Name: $details \nSmart Card Number: ${this@StartimesActivity.findViewById<EditText>(R.id.smartcardnumber).text}\n")
                    }.show()
                } else {
                    showError(this, Throwable(it.message))
                }

            }
        })
    }

    /**
     * Intentionally empty, because product changes arrive through the radio button listeners in
     * onCreate.
     */
    override fun onSelectProduct(product: Service.Product) {}

    /**
     * Returns true for every item, including ones that are not home.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == android.R.id.home)//back press
            onBackPressed()

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == UserPinEntryActivity.PIN_REQUEST_CODE && resultCode == RESULT_OK) {
            encryptedUserPin = data!!.getStringExtra("pin_data")
            // In bundle mode the amount is the part after the currency sign. For example, "₦2500"
            // splits into "" and "2500", giving 2500. In top-up mode the typed text is parsed
            // directly.
            mainAmt = if (isBundleProduct()) startimesBundle!!.amount.split("₦")[1].toInt() else findViewById<EditText>(R.id.txtAmount).text.toString().toInt()
            showPaymentOption(PaymentOption.Mode.PAY, mainAmt, findViewById<EditText>(R.id.smartcardnumber).text.toString())
        }
        if (requestCode == PaymentOptionActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            val pymtOption = data!!.getSerializableExtra("option") as PaymentOption
            val selectedCard = data.getSerializableExtra("selected_card") as? Card

            // Payment needs the lookup data for product code, bouquet and card code, so this
            // relies on a lookup having completed earlier.
            val value = viewModel.lLookUpResponse.value!!
            continuePayment(pymtOption, selectedCard, value, mainAmt.toString())
        }

    }

    /**
     * Collects the customer fields from the lookup response and the beneficiary phone from the
     * form. Wallet payments go to subscribe or topup depending on the checked mode, with the
     * "Cash" label and a string amount. Every other option goes through subscribeWithCard with a
     * DebitCardProcessor, the "Card" label and an integer amount.
     */
    private fun continuePayment(paymentOption: PaymentOption, card: Card?, lookupResponse: CableTVModel.StartimeLookupData, mainAmt: String) {
        val password = SecureStorage.retrieve(Helper.STORED_PASSWORD, "")
        val customerName = lookupResponse.name
        val beneficiaryPhoneNo = findViewById<EditText>(R.id.EdtTxtBeneficiaryPhoneNo).text.toString()
        val productCode = lookupResponse.productCode
        // The lookup's bouquet is sent as the sub-product code.
        val subProductCode = lookupResponse.bouquet
        val customerNo = lookupResponse.smartCardCode
        val pin = encryptedUserPin

        when (paymentOption) {
            PaymentOption.WALLET -> {
                showProgressDialog(true, "Completing payment... Please wait")

                if (isBundleProduct()) {
                    viewModel.subscribe(pin, password, customerName, beneficiaryPhoneNo, productCode, subProductCode, "Cash", customerNo, mainAmt
                    )
                } else {
                    viewModel.topup(pin, password, customerName, beneficiaryPhoneNo, productCode, subProductCode, "Cash", customerNo, mainAmt
                    )
                }
            }

            else -> {
                val processor = DebitCardProcessor(this, pin)
                viewModel.subscribeWithCard(card, processor, pin, password, customerName, beneficiaryPhoneNo, productCode, subProductCode, "Card", customerNo, mainAmt.toInt())

            }
        }
    }

    /**
     * Checks only matter in top-up mode, and bundle mode returns true at once. A blank field
     * fails, and so does a sanitized amount below 1; for example "0" becomes 0 and is rejected.
     */
    fun validateAmount(): Boolean {
        if (findViewById<RadioButton>(R.id.topUpRadBtn_st).isChecked) {//we're expecting the user to input amount, check if the amount is correct
            if (findViewById<EditText>(R.id.txtAmount).text.isNullOrBlank()) {
                Helper.showErrorAnim(findViewById<EditText>(R.id.txtAmount))
                findViewById<EditText>(R.id.txtAmount).error = "Invalid amount"
                return false
            }
            if (Helper.sanitizeStringAmount(findViewById<EditText>(R.id.txtAmount).text.toString()).toInt() < 1) {
                Helper.showErrorAnim(findViewById<EditText>(R.id.txtAmount))
                findViewById<EditText>(R.id.txtAmount).error = "Invalid amount"
                return false
            }


        }

        return true

    }

    private fun isValidInput(): Boolean {
        // Both the length check and the validated flag must pass. A long card number that was
        // never confirmed in the dialog is still rejected.
        if (findViewById<EditText>(R.id.smartcardnumber).text.length < 10 || !isValidated) {
            findViewById<EditText>(R.id.smartcardnumber).error = "Invalid Smart card number"
            Helper.showErrorAnim(findViewById<EditText>(R.id.smartcardnumber))
            return false
        }

        if (findViewById<RelativeLayout>(R.id.amountEntryLayout_).visibility == View.VISIBLE) {
            // The validated flag is checked again here, so a confirmed card is needed before any
            // amount message appears.
            if (findViewById<EditText>(R.id.txtAmount).text.toString().isEmpty() || !isValidated) {
                findViewById<EditText>(R.id.txtAmount).error = "Invalid Amount"
                Helper.showErrorAnim(findViewById<EditText>(R.id.txtAmount))
                return false
            } else if ((findViewById<EditText>(R.id.txtAmount).text.toString().toIntOrNull() ?: 0) < 50) {
                findViewById<EditText>(R.id.txtAmount).error = "Amount must not be less than 50"
                Helper.showErrorAnim(findViewById<EditText>(R.id.txtAmount))
                return false
            }
        } else if (findViewById<TextView>(R.id.selectableAmountText_).text.toString().isBlank()) {
            findViewById<TextView>(R.id.selectableAmountText_).error = "Invalid Amount"
            Helper.showErrorAnim(findViewById<RelativeLayout>(R.id.selectAmountLayout_))
            return false
        }

        // Helper.isValidPhoneInput decides the beneficiary phone check; this method only passes
        // its result on.
        if (!Helper.isValidPhoneInput(findViewById<EditText>(R.id.EdtTxtBeneficiaryPhoneNo)!!)) {
            return false
        }

        return true
    }

    /**
     * These overrides give the base service activity the views it uses for history, subtitle and
     * service image.
     */
    override fun getHistoryLayout(): View? {
        return findViewById<LinearLayout>(R.id.historyLayout)
    }

    override fun getHistoryListView(): RecyclerView? {
        return findViewById(android.R.id.list)
    }

    override fun getSubTitleView(): TextView? {
        return findViewById(R.id.subTitleText)
    }

    override fun getServiceImageView(): ImageView? {
        // ImageButton extends ImageView, so the button can be returned where an ImageView is
        // expected.
        return findViewById<ImageButton>(R.id.serviceImage)
    }
}
