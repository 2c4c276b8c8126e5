/*
 * Runs the purchase screen for airtime, data and pins on one mobile network, chosen by the
 * "SERVICE" intent extra. A chosen product reaches the ViewModel through onSelectProduct, and the
 * onSetProduct observer then shows either a plan picker or an amount field. Proceed validates the
 * inputs, may offer to save the number as a beneficiary, and opens PIN entry. onActivityResult
 * then stores the encrypted PIN and opens the payment-option screen, and continuePayment hands the
 * purchase to the ViewModel. The product, plan, encryptedUserPin and airtime fields are shared
 * across these steps and are read in that order.
 */
package com.quavirex.payvice.airtime

import android.app.Activity
import android.os.Bundle
import android.provider.ContactsContract
import android.telephony.PhoneNumberUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.BaseServiceActivity
import com.quavirex.payvice.activities.PaymentOptionActivity
import com.quavirex.payvice.activities.UserPinEntryActivity
import com.quavirex.payvice.airtime.data_.model.DataModel
import com.quavirex.payvice.airtime.viewmodel.AirtimeActivityViewModel
import com.quavirex.payvice.commons.Service
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.dialogs.AirtimeDataPlanDialog
import com.quavirex.payvice.fragments.AmountTextWatcher
import com.quavirex.payvice.network.PaymentMethod
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor
import com.quavirex.payvice.util.GET_CONTACT_REQUEST_CODE
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PaymentOption
import com.quavirex.payvice.util.VasServices
import com.quavirex.payvice.util.getPhoneContacts
import com.quavirex.payvice.util.normalizePhoneNumber
import com.quavirex.payvice.util.showError
import com.quavirex.payvice.util.showPaymentOption
import com.quavirex.payvice.util.showPinEntry
import com.quavirex.payvice.util.showResultScreen
import com.quavirex.payvice.viewmodelfactory.ViewModelFactory
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_airtime.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.customView
import org.jetbrains.anko.editText
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

class AirtimeActivity : BaseServiceActivity(), RecyclerViewClickListener {

    /**
     * Fills the beneficiary field from a tapped saved number and closes the sheet; the lateinit
     * selectBeneficiariesDialog must already have been built by showBottomViewDialog.
     */
    override fun recyclerViewItemClicked(phoneNumber: String) {
        findViewById<TextInputEditText>(R.id.beneficiaryEditAirtime).setText(phoneNumber)
        selectBeneficiariesDialog.dismiss()
    }

    /**
     * The confirmation dialog does not block, so the sheet is dismissed as soon as the dialog
     * appears, whatever the user answers.
     */
    override fun deleteRecyclerViewItem(airtimeBeneficiaryEntity: AirtimeBeneficiaryEntity) {
        alert("Are you Sure you want to delete Beneficiary?") {
            positiveButton(android.R.string.yes) {
                beneficiariesViewModel.delete(airtimeBeneficiaryEntity)
            }
            negativeButton(android.R.string.no) {
            }
        }.show()
        selectBeneficiariesDialog.dismiss()
    }

    // Network index: 0 Airtel, 1 Glo, 2 9mobile, 3 Mtn
    var airtime: Int = 0
    /**
     * Holds the open plan dialog, so that a later plan load or plan selection can close it first
     * and only one shows at a time.
     */
    internal var dialog: BottomSheetDialogFragment? = null
    /**
     * The selected data plan. Its amount string is parsed with toInt() when paying, and
     * isValidInputs rejects DATA products while it is null.
     */
    private var plan: DataModel.DataResponseElements? = null
    /**
     * Reassigned each time the observed beneficiary list emits.
     */
    private lateinit var selectBeneficiariesDialog: BottomSheetDialog
    /**
     * Phone numbers of this network's saved beneficiaries. Proceed matches the typed text against
     * them exactly, so the same number written another way counts as new and triggers the save
     * prompt.
     */
    var selectedList: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_airtime)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        intent?.let {
            it.getStringExtra("SERVICE")?.let { serviceName ->
                service = VasServices.SERVICES[serviceName]!!
                // Maps the name to the network index, e.g. "Glo" gives 1. A name found in SERVICES
                // that is none of the four leaves airtime at its current value, 0 by default.
                airtime = when (serviceName) {
                    "Airtel" -> 0
                    "Mtn" -> 3
                    "Glo" -> 1
                    "9mobile" -> 2
                    else -> airtime
                }
            } ?: finish()
        } ?: finish()

        // Only the current network's beneficiaries are observed. Each emission rebuilds the sheet,
        // and a null list would throw at the !!. If the LiveData property itself is null, nothing
        // is observed.
        when (airtime) {

            0 -> beneficiariesViewModel.airtelBeneficiaries?.observe(this, Observer {
                showBottomViewDialog(it!!)
            })


            1 -> beneficiariesViewModel.gloBeneficiaries?.observe(this, Observer {
                showBottomViewDialog(it!!)
            })


            2 -> beneficiariesViewModel.nineMobileBeneficiaries?.observe(this, Observer {
                showBottomViewDialog(it!!)
            })

            3 -> beneficiariesViewModel.mtnBeneficiaries?.observe(this, Observer {
                showBottomViewDialog(it!!)
            })
        }
    }

    /**
     * Hides the "select beneficiaries" link when the list is empty, refreshes selectedList and
     * builds a new sheet from the latest list.
     */
    private fun showBottomViewDialog(airtimeBeneficiaries: List<AirtimeBeneficiaryEntity>) {
        if (airtimeBeneficiaries.isEmpty()) {
            findViewById<TextView>(R.id.select_beneficiaries).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.select_beneficiaries).visibility = View.VISIBLE
        }
        // Clearing first drops numbers that are no longer in the emitted list, such as deleted
        // ones.
        selectedList.clear()
        for (value1 in airtimeBeneficiaries) {
            selectedList.add(value1.phoneNumber)

        }
        selectBeneficiariesDialog = selectBeneficiaries(airtimeBeneficiaries, this)

        findViewById<TextView>(R.id.select_beneficiaries).setOnClickListener {
            selectBeneficiariesDialog.show()
        }

    }

    /**
     * Created on first access. The factory is needed because it receives the application, while
     * beneficiariesViewModel uses the default provider.
     */
    internal val viewModel: AirtimeActivityViewModel by lazy {
        ViewModelProviders.of(this, ViewModelFactory(application)).get(AirtimeActivityViewModel::class.java)
    }

    internal val beneficiariesViewModel: AirtimeBeneficiaryViewModel by lazy {
        ViewModelProviders.of(this).get(AirtimeBeneficiaryViewModel::class.java)
    }


    /**
     * The toolbar home arrow behaves like the back button; every other item is left unhandled.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            else -> return false
        }
    }

    /**
     * Wires the click listeners and subscribes to every ViewModel stream this screen reacts to,
     * after the base setup in super.
     */
    override fun initControls() {
        super.initControls()

        amountEdit?.addTextChangedListener(AmountTextWatcher(amountEdit))

        // The picked contact comes back through onActivityResult under GET_CONTACT_REQUEST_CODE.
        contactButton.setOnClickListener {
            getPhoneContacts(this)
        }
        selectProductBtn.setOnClickListener {
            selectProduct()
        }

        // When validation fails, nothing happens apart from the error markers set by
        // isValidInputs. Every other branch ends in showPinEntry, whether or not a contact is
        // saved. For example, an unsaved number answered Yes, then a name, then Ok, stores the
        // beneficiary under the current network index and then opens PIN entry.
        proceedBtn.setOnClickListener {
            val number = beneficiaryEditAirtime.text.toString()

            when (isValidInputs()) {
                true -> when (selectedList.contains(number)) {
                    false -> alert("would you like to save contact?") {
                        positiveButton(android.R.string.yes) {
                            alert {
                                customView {
                                    verticalLayout {
                                        setPadding(20, 20, 20, 20)
                                        textView { text = "Enter Name"; textSize = 18f }
                                        val name = editText()

                                        positiveButton("Ok") {
                                            Log.d("simiAnko", name.text.toString())
                                            // The beneficiary is saved even if the name is empty.
                                            saveContact(number, name.text.toString(), airtime)
                                            showPinEntry(this@AirtimeActivity)
                                        }
                                        negativeButton("Cancel") {
                                            showPinEntry(this@AirtimeActivity)
                                        }
                                    }
                                }
                            }.show()
                        }
                        negativeButton(android.R.string.no) {
                            showPinEntry(this@AirtimeActivity)
                        }
                    }.show()
                    true -> showPinEntry(this)
                }
                else -> {}
            }
        }

        // Reads product with !!, so it relies on a product being chosen; the onSetProduct observer
        // shows this layout only for DATA products.
        selectAmountLayout.setOnClickListener {

            Log.i("Yeah ", product!!.proxyCode)

            Pattern.compile("DATA").matcher(product?.proxyCode!!).find().let {
                Log.i("Yeah Bool ", it.toString())
            }


            viewModel.loadPlans().observe(this, Observer { plans ->
                plans?.let {

                    // The previous plan dialog is closed before a new one is built. The selected
                    // plan goes back through setSelectedPlan and arrives in the
                    // getSelectedPlanLiveData observer.
                    dialog?.dismiss()
                    dialog = AirtimeDataPlanDialog.newInstance(ArrayList(plans)) { plan ->
                        viewModel.setSelectedPlan(plan)
                    }
                    dialog?.show(supportFragmentManager, "Data Dialog")

                }
            })
        }

        // Stores the product and switches the input mode. A non-blank proxyCode containing the
        // case-sensitive substring "DATA" (e.g. "XDATA1") shows the plan picker. Any other code,
        // or a null or blank one, such as "xdata1" or "", shows the free amount field.
        viewModel.onSetProduct().observe(this, Observer {
            it?.let {
                product = it
                productText.text = product?.name


                when (currentProductIsDataOrPin()) {
                    true ->
                        when (Pattern.compile("DATA").matcher(product?.proxyCode!!).find()) {
                            true -> {
                                selectAmountLayout.visibility = View.VISIBLE
                                amountLayout.visibility = View.GONE
                            }

                            else -> {
                                selectAmountLayout.visibility = View.GONE
                                amountLayout.visibility = View.VISIBLE
                            }
                        }


                    false -> {
                        selectAmountLayout.visibility = View.GONE
                        amountLayout.visibility = View.VISIBLE
                    }
                }

            }
        })

        // Hides the progress dialog first, so it does not stay over the error.
        viewModel.onError().observe(this, Observer {
            showProgressDialog(false)
            showError(this, it)
        })

        // Always closes the plan dialog. Only a non-null plan is stored, and its amount text is
        // then displayed.
        viewModel.getSelectedPlanLiveData().observe(this, Observer {
            dialog?.dismiss()
            it?.let {
                this@AirtimeActivity.plan = it
                selectableAmountText.text = plan?.amount
            }


        })

        // Passes both parts of the emitted pair straight to showProgressDialog.
        viewModel.onProgressUpdate().observe(this, Observer {
            it?.let { showProgressDialog(it.first, it.second) }
        })

        viewModel.getPaymentResponseLiveData().observe(this, Observer {
            it?.let { showResultScreen(this, it) }
        })
    }

    /**
     * The three request codes are checked independently. PIN entry leads to the payment-option
     * screen, which leads to continuePayment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GET_CONTACT_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null)
            processSelectedContact(data)
        if (requestCode == UserPinEntryActivity.PIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The PIN result must include an intent, or the !! throws. The encrypted PIN is kept
            // for every later purchase call.
            this.encryptedUserPin = data!!.getStringExtra("pin_data")
            // The amount comes from the plan for DATA products and from the sanitized typed amount
            // otherwise. Both parse with toInt(), so e.g. "500" gives 500, while a string with
            // decimals or other non-digits throws.
            val amount = when (currentProductIsDataOrPin()) {
                true ->
                    when (Pattern.compile("DATA").matcher(product?.proxyCode!!).find()) {
                        true -> this@AirtimeActivity.plan?.amount!!.toInt()
                        else -> Helper.sanitizeStringAmount(this@AirtimeActivity.amountEdit?.text.toString()).toInt()
                    }

                false -> Helper.sanitizeStringAmount(this@AirtimeActivity.amountEdit?.text.toString()).toInt()
            }
            val tel = beneficiaryEditAirtime.text.toString()
            this@AirtimeActivity.showPaymentOption(PaymentOption.Mode.PAY, amount, tel)
        }
        if (requestCode == PaymentOptionActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A missing or wrongly typed "option" extra makes this hard cast throw.
            val paymentOption: PaymentOption = data?.getSerializableExtra("option") as PaymentOption
            // The safe cast yields null when no card was sent back, for example for wallet
            // payments.
            val selectedCard: Card? = data?.getSerializableExtra("selected_card") as? Card
            continuePayment(paymentOption, selectedCard)
        }
    }

    /**
     * Routes by payment option and product kind. Wallet payments run DATA through purchaseData,
     * other non-blank codes through purchasePin and the rest through purchaseVtu, all marked as
     * CASH. Card payments run DATA through purchaseDataWithCard, show a toast for pin products,
     * and run the rest through purchaseVtWithCard.
     */
    private fun continuePayment(paymentOption: PaymentOption, selectedCard: Card?) {
        val phone = beneficiaryEditAirtime.text.toString()

        when (paymentOption) {
            PaymentOption.WALLET -> {
                when (currentProductIsDataOrPin()) {
                    true ->
                        when (Pattern.compile("DATA").matcher(product?.proxyCode!!).find()) {
                            true -> {
                                // No amount is passed here; from this screen the ViewModel has
                                // only received the plan through setSelectedPlan.
                                viewModel.purchaseData(phone, this.encryptedUserPin, PaymentMethod.CASH.paymentMethod)
                            }

                            false -> {
                                val amount = Helper.sanitizeStringAmount(amountEdit.text.toString()).toInt()

                                viewModel.purchasePin(amount, phone, this.encryptedUserPin, PaymentMethod.CASH.paymentMethod)
                            }
                        }

                    false -> {
                        val amount = Helper.sanitizeStringAmount(amountEdit.text.toString()).toInt()
                        viewModel.purchaseVtu(amount, phone, this.encryptedUserPin, PaymentMethod.CASH.paymentMethod)
                    }

                }

            }
            else -> {
                // Built before branching, so it is created even on the pin branch, which only
                // shows a toast.
                val cardProcesser = DebitCardProcessor(this, this.encryptedUserPin)

                when (currentProductIsDataOrPin()) {
                    true ->
                        when (Pattern.compile("DATA").matcher(product?.proxyCode!!).find()) {
                            true -> {
                                viewModel.purchaseDataWithCard(phone, selectedCard, cardProcesser)

                            }

                            false ->
                                Toast.makeText(this, "Service not available ", Toast.LENGTH_SHORT).show()
                        }

                    false -> {
                        val amount = Helper.sanitizeStringAmount(amountEdit.text.toString()).toInt()
                        viewModel.purchaseVtWithCard(amount, phone, selectedCard, cardProcesser)
                    }

                }
            }
        }
    }


    /**
     * Reads only the normalized number of the picked contact. The result must carry a URI or the
     * !! throws. With no row nothing is filled, and the cursor is closed either way.
     */
    private fun processSelectedContact(data: Intent) {

        val uri = data.data!!
        val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER)
        val cursor = contentResolver.query(uri, projection, null, null, null)
        if (cursor.moveToFirst()) {
            val phoneNumberIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER)
            val phone = cursor.getString(phoneNumberIndex)

            if (phone != null) {
                if (phone.isNotEmpty()) {
                    val normalizedPhone = phone.normalizePhoneNumber()
                    // An existing recipient is replaced only after the user confirms; cancelling
                    // keeps the old text.
                    if (beneficiaryEditAirtime.text.toString().isNotEmpty()) {
                        AlertDialog.Builder(this)
                                .setTitle("Replace Contact")
                                .setMessage("Do you want to replace the existing recipient with this?")
                                .setPositiveButton(android.R.string.ok) { _, _ ->
                                    beneficiaryEditAirtime.setText(normalizedPhone)
                                }
                                .setNegativeButton(android.R.string.cancel, null)
                                .show()
                    } else {
                        beneficiaryEditAirtime.setText(normalizedPhone)
                    }

                } else Helper.showInfoDialog(this, "Error", "Could not load the selected contact, please input number manually.")
            } else Helper.showInfoDialog(this, "Error", "Could not load the selected contact, please input number manually.")
        }
        cursor.close()
    }

    /**
     * True for any non-null, non-blank proxyCode, e.g. "" or "  " give false and lead to the plain
     * airtime path. Data and pin products are then told apart by the "DATA" substring test.
     */
    private fun currentProductIsDataOrPin(): Boolean {
        return when (product?.proxyCode) {
            null -> false
            else ->
                !product?.proxyCode!!.isBlank()
        }
    }


    /**
     * Checks run in order and stop at the first failure: product chosen, phone number valid, then
     * either a plan (products whose code contains "DATA") or a typed amount of at least 50.
     */
    internal fun isValidInputs(): Boolean {
        // Logs whether a product is missing before any check runs.
        Log.i(" yeah product", (product == null).toString())
        return if (product == null) {
            Helper.showErrorAnim(productText)
            false
        } else if (!PhoneNumberUtils.isGlobalPhoneNumber(beneficiaryEditAirtime.text.toString())) {
            Helper.showErrorAnim(beneficiaryEditAirtime)
            beneficiaryEditAirtime.error = "Enter beneficiary"
            false
        } else if (currentProductIsDataOrPin() && Pattern.compile("DATA").matcher(product?.proxyCode!!).find()) {
            when (plan) {
                null -> {
                    Helper.showErrorAnim(selectAmountLayout)
                    selectableAmountText.error = "Please select an option"
                    false
                }

                else -> true
            }
        } else {
            // Checking for an empty field first avoids parsing empty text. For example, "49" fails
            // and "50" passes. This branch also covers pin products, whose codes lack "DATA".
            when (amountEdit.text?.length == 0 || Helper.sanitizeStringAmount(amountEdit?.text.toString()).toInt() < 50) {
                true -> {
                    Helper.showErrorAnim(amountEdit)
                    amountEdit.error = "Please enter #50 or above"
                    false
                }

                else -> true

            }
        }

    }


    /**
     * Goes through the ViewModel so that the onSetProduct observer is the single place where
     * product is set and the layouts are switched.
     */
    override fun onSelectProduct(product: Service.Product) {
        viewModel.setProduct(product)
    }

    /**
     * These overrides hand this layout's views to the base service activity.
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


    /**
     * The argument order must follow the entity constructor: network index, then name, then
     * number. The airtime parameter shadows the field of the same name.
     */
    fun saveContact(contact: String, name: String, airtime: Int) {
        val airtimeBeneficiaryEntity = AirtimeBeneficiaryEntity(airtime, name, contact)

        beneficiariesViewModel.insert(airtimeBeneficiaryEntity)

    }

}
