/*
 * Runs a purchase screen for one VAS service with two products: a top-up with a typed amount, or a
 * bundle picked from a dialog. The account number in beneficiaryEdit is validated through
 * SmileServiceViewModel, and the user must confirm the returned name before bundles can be fetched
 * or payment started. Payment moves in stages: input checks, PIN entry, then payment option
 * choice. Each stage returns through onActivityResult before continuePayment calls the view model
 * with wallet or card. The view model's LiveData streams drive the UI back: product layouts,
 * progress, errors, the validated name, the chosen bundle and the final result.
 */
package com.quavirex.payvice.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.quavirex.payvice.R
import com.quavirex.payvice.commons.Service.Product
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.dialogs.SmileBundleDialog
import com.quavirex.payvice.network.PaymentMethod
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PaymentOption
import com.quavirex.payvice.util.VasServices
import com.quavirex.payvice.util.showError
import com.quavirex.payvice.util.showPaymentOption
import com.quavirex.payvice.util.showPinEntry
import com.quavirex.payvice.util.showResultScreen
import com.quavirex.payvice.vas.internet.model.SmileModel
import com.quavirex.payvice.vas.internet.viewmodel.SmileServiceViewModel
import com.quavirex.payvice.viewmodelfactory.ViewModelFactory
import com.jakewharton.rxbinding2.widget.textChanges

import kotlinx.android.synthetic.main.activity_smile_service.*

import java.util.concurrent.TimeUnit

class SmileServiceActivity : BaseServiceActivity() {
    /**
     * Both products are lateinit and are assigned in onCreate only when the SERVICE extra is
     * present. Index 0 is taken as the top-up and index 1 as the bundle.
     */
    private lateinit var topUpProduct: Product
    private lateinit var bundleProduct: Product
    /**
     * Becomes true only through the Confirm Account button. Every edit of the account field resets
     * it to false, so changing the number after confirming forces a new confirmation.
     */
    var userIsValidated = false
    var bundleDialog: SmileBundleDialog? = null
    /**
     * Holds the name from the latest validation result; onActivityResult passes it to the payment
     * option screen.
     */
    private var accountName = ""
    /**
     * Mirrors the view model's selected bundle. isValidInput requires it to be non-null in bundle
     * mode before PIN entry, and onActivityResult relies on that when it reads displayPrice.
     */
    private var selectedBundle: SmileModel.Bundle? = null
    private val viewModel: SmileServiceViewModel by lazy {
        ViewModelProviders.of(this, ViewModelFactory(application)).get(SmileServiceViewModel::class.java)
    }

    /**
     * Built once and reused for every validation; its message is replaced each time in the
     * onValidateAccount observer. Cancel clears the flag and sends focus back to the account
     * field.
     */
    private val alertDialog: AlertDialog by lazy {
        AlertDialog.Builder(this)
                .setTitle("Validate Account")
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    userIsValidated = false
                    beneficiaryEdit.requestFocus()
                }
                .setPositiveButton("Confirm Account") { _, _ ->
                    userIsValidated = true
                }
                .create()
    }

    /**
     * These overrides hand BaseServiceActivity the views it fills; the history list is looked up
     * by the framework id android.R.id.list.
     */
    override fun getHistoryLayout(): View? {
        return findViewById(R.id.historyLayout)
    }

    override fun getHistoryListView(): RecyclerView? {
        return findViewById<RecyclerView>(android.R.id.list)
    }

    override fun getSubTitleView(): TextView? {
        return subTitleText
    }

    override fun getServiceImageView(): ImageView? {
        return serviceImage
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smile_service)

        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        // An unknown SERVICE key makes the !! throw. A missing extra or a null intent calls
        // finish(), which does not return, so the rest of onCreate still runs.
        intent?.apply {
            val serviceType = getStringExtra("SERVICE")
            if (serviceType != null) {
                this@SmileServiceActivity.service = VasServices.SERVICES[serviceType]!!

                topUpProduct = service.products[0]
                bundleProduct = service.products[1]

                this@SmileServiceActivity.recipientTIL.hint = VasServices.VAS_SERVICE_INPUT_TEXT_DESC[service.name]
            } else {
                finish()
            }
        } ?: finish()

        // Unlike the onError observer in initControls, this one also hides the progress dialog
        // before showing the error.
        viewModel.errorWatcher.observe(this@SmileServiceActivity, Observer {
            it?.printStackTrace()
            viewModel.showProgress(false)
            showError(this@SmileServiceActivity, it)
        })
    }

    override fun initControls() {
        super.initControls()

        // doOnNext clears the flag at once, before the delay. delay shifts each value by 300 ms
        // without dropping any, so every text of 10 or more characters starts its own validate
        // call. Typing an 11th digit validates again.
        beneficiaryEdit.textChanges()
                .doOnNext { userIsValidated = false }
                .delay(300, TimeUnit.MILLISECONDS)
                .subscribe {
                    if (it != null && it.count() >= 10) {
                        viewModel.validate(it.toString())
                    }
                }

        // Each radio button pushes its product to the view model; the onSetProduct observer then
        // swaps the visible input layout.
        topUpRadBtn.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                viewModel.setProduct(topUpProduct)
        }

        bundlesRadBtn.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                viewModel.setProduct(bundleProduct)
        }

        // Same check as the outer branch of isValidInput. A confirmed account needs a validation,
        // which starts only at 10 characters, so the 8-character test adds no stricter limit.
        val validateAccount = {
            if (userIsValidated && beneficiaryEdit.length() >= 8) {
                true
            } else {
                beneficiaryEdit.error = "Please Confirm Account"
                Helper.showErrorAnim(beneficiaryEdit)
                false
            }
        }

        // Handle select amount button click
        selectAmountLayout.setOnClickListener {
            if (validateAccount()) {
                viewModel.showProgress(true, "Getting bundles...")
                // Each click observes a new LiveData from getBundles. A non-null list replaces any
                // open dialog, and picking a bundle calls setBundleSelection, which feeds
                // observeSelectedBundle.
                viewModel.getBundles(beneficiaryEdit.text.toString()).observe(this, Observer {
                    if (it != null) {
                        viewModel.showProgress(false)
                        bundleDialog?.dismiss()
                        bundleDialog = SmileBundleDialog.newInstance(it, viewModel::setBundleSelection)
                        bundleDialog?.show(supportFragmentManager, "Bundle Dialog")
                    }
                })
            }
        }

        // Handle pay button click
        proceedBtn.setOnClickListener {
            // The PIN screen's result comes back to onActivityResult under PIN_REQUEST_CODE.
            if (isValidInput()) {
                showPinEntry(this@SmileServiceActivity)
            }
        }

        viewModel.onSetProduct().observe(this@SmileServiceActivity, Observer { product ->
            product?.also {
                productText.text = it.name
                // Products are matched by name; a product whose name matches neither only updates
                // productText.
                when (it.name) {
                    topUpProduct.name -> {
                        selectAmountLayout.visibility = View.GONE
                        amountEntryLayout.visibility = View.VISIBLE
                    }
                    bundleProduct.name -> {
                        selectAmountLayout.visibility = View.VISIBLE
                        amountEntryLayout.visibility = View.GONE
                    }
                }
            }
        })

        viewModel.onError().observe(this@SmileServiceActivity, Observer { t ->
            t?.also { showError(this@SmileServiceActivity, t) }
        })

        viewModel.onProgressUpdate().observe(this@SmileServiceActivity, Observer {
            it?.also { (show, message) ->
                showProgressDialog(show, message)
            }
        })

        viewModel.onValidateAccount().observe(this@SmileServiceActivity, Observer {
            it?.also { accountFullName ->
                accountName = accountFullName
                // If a second validation arrives while the dialog is open, accountName is updated
                // but the displayed message is not.
                if (!alertDialog.isShowing) {
                    alertDialog.setMessage("Customer Name: $accountFullName\nAccount ID: ${beneficiaryEdit.text}")
                    alertDialog.show()
                }
            }
        })

        viewModel.observeSelectedBundle().observe(this, Observer {
            // A null selection clears the stored bundle but leaves the dialog and the price label
            // as they are.
            selectedBundle = it
            it?.let {
                bundleDialog?.dismiss()
                selectableAmountText.text = "${it.displayPrice} - ${it.name}"
            }
        })

        viewModel.observePaymentResponse().observe(this, Observer {
            it?.also { showResultScreen(this, it) }
        })
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Bundle mode is the starting mode, so the bundle picker is shown rather than the amount
        // field.
        bundlesRadBtn.isChecked = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == UserPinEntryActivity.PIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The encrypted PIN is kept for continuePayment. The amount shown on the option screen
            // is the bundle's displayPrice in bundle mode, otherwise the sanitized typed amount,
            // for example 100 for a valid entry.
            encryptedUserPin = data!!.getStringExtra("pin_data")
            val amount = if (isBundleProduct()) {
                selectedBundle!!.displayPrice
            } else {
                Helper.sanitizeStringAmount(amountEdit.text.toString()).toInt()
            }
            showPaymentOption(PaymentOption.Mode.PAY, amount, accountName)
        }

        if (requestCode == PaymentOptionActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A card is present only when the option screen returns one; the wallet path ignores
            // it.
            val paymentOption = data?.getSerializableExtra("option") as PaymentOption
            continuePayment(paymentOption, data.getSerializableExtra("selected_card") as? Card)
        }
    }

    private fun continuePayment(paymentOption: PaymentOption, card: Card?) {
        // The account number serves as the item code. WALLET pays in CASH with the PIN, and any
        // other option builds a DebitCardProcessor around the PIN. The top-up amount is read from
        // amountEdit again here rather than carried over from the PIN step.
        val itemCode = beneficiaryEdit.text.toString()
        when (paymentOption) {
            PaymentOption.WALLET -> {
                if (isBundleProduct()) {
                    viewModel.subscribe(itemCode, encryptedUserPin, PaymentMethod.CASH, beneficiaryPhone.text.toString())
                } else {
                    val finalAmount = Helper.sanitizeStringAmount(amountEdit.text.toString()).toInt()
                    viewModel.topUp(itemCode, encryptedUserPin, finalAmount, beneficiaryPhone.text.toString(), PaymentMethod.CASH)
                }
            }
            else -> {
                val processor = DebitCardProcessor(this@SmileServiceActivity, encryptedUserPin)
                if (isBundleProduct()) {
                    viewModel.subscribeWithCard(itemCode, card, processor, beneficiaryPhone.text.toString(), PaymentMethod.CARD)
                } else {
                    val finalAmount = Helper.sanitizeStringAmount(amountEdit.text.toString()).toInt()
                    viewModel.topUpWithCard(itemCode, finalAmount, card, processor, beneficiaryPhone.text.toString(), PaymentMethod.CARD)
                }
            }
        }
    }

    /**
     * Bundle versus top-up follows the radio state at the moment of the call, not the view model's
     * product.
     */
    private fun isBundleProduct() = bundlesRadBtn.isChecked

    /**
     * The checks run in order: confirmed account of at least 8 characters, then phone, then amount
     * or bundle. The first failure stops the chain; a failed phone check returns false without
     * setting an error here.
     */
    private fun isValidInput() =
            if (userIsValidated && beneficiaryEdit.length() >= 8) {
                if (Helper.isValidPhoneInput(beneficiaryPhone)) {
                    if (topUpRadBtn.isChecked) {
                        // Top-ups need a sanitized amount of at least 50, so 49 is rejected and 50
                        // passes. Bundle purchases need a chosen bundle instead; their price comes
                        // from the bundle.
                        if (amountEdit.text.isNullOrBlank() || Helper.sanitizeStringAmount(amountEdit.text.toString()).toInt() < 50) {
                            Helper.showErrorAnim(amountEdit)
                            amountEdit.error = "Invalid amount"
                            false
                        } else {
                            true
                        }
                    } else if (selectedBundle == null) {
                        Helper.showErrorAnim(selectAmountLayout)
                        selectableAmountText.error = "Please select a bundle"
                        false
                    } else {
                        true
                    }
                } else {
                    false
                }
            } else {
                beneficiaryEdit.error = "Please Confirm Account"
                Helper.showErrorAnim(beneficiaryEdit)
                false
            }

    /**
     * Left empty; product switching is handled by the two radio buttons instead.
     */
    override fun onSelectProduct(product: Product) {}
}
