/*
 * Runs a JAMB purchase screen as a small state machine whose state is the text on checkButton.
 * Choosing a product resets the form and then either starts a service check or, when the product
 * has a proxy code, goes straight to a requery form. Proceeding from the service-lookup dialog
 * reveals the confirmation code field. Proceeding from the confirm-code dialog fills in and locks
 * name, amount and phone and switches the button to Make Payment. Payment then passes through two
 * activity results in turn, payment option and then PIN, before the view model is asked for the
 * PIN; pin-generation and requery results are sent to ResultVasActivity2 and this screen closes.
 */
package com.quavirex.payvice.vas.jamb.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.BaseServiceActivity
import com.quavirex.payvice.activities.PaymentOptionActivity
import com.quavirex.payvice.activities.ResultVasActivity2
import com.quavirex.payvice.activities.UserPinEntryActivity
import com.quavirex.payvice.commons.Service
import com.quavirex.payvice.commons.results.JambResult
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.network.PaymentMethod
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PaymentOption
import com.quavirex.payvice.util.VasServices
import com.quavirex.payvice.util.showError
import com.quavirex.payvice.util.showPaymentOption
import com.quavirex.payvice.util.showPinEntry
import com.quavirex.payvice.vas.jamb.model.Detail
import com.quavirex.payvice.vas.jamb.viewmodel.JambVIewModel
import com.quavirex.payvice.viewmodelfactory.ViewModelFactory
import com.quavirex.poslib.utils.Utilities
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_jamb.*
import org.jetbrains.anko.alert

private const val REQUERY = "Requery"

private const val VALIDATE_CONFIRMATION_CODE = "Validate Confirmation Code"

private const val PAYVICE_AGENT = "Payvice Agent"

private const val MAKE_PAYMENT = "Make Payment"

class JambActivity : BaseServiceActivity() {

    /**
     * Created on first access with a factory that receives the application; all LiveData streams
     * observed in onCreate come from this one instance.
     */
    internal val viewModel: JambVIewModel by lazy {
        ViewModelProviders.of(this, ViewModelFactory(application)).get(JambVIewModel::class.java)
    }

    private val termType by lazy {
        SecureStorage.retrieve("termType", "")
    }


    /**
     * Taken from the selected product each time the product observer fires.
     */
    lateinit var requestCode: String
    /**
     * Set only from the payment-option result, which must arrive before the PIN result reads it in
     * continuePayment.
     */
    lateinit var paymentOption: PaymentOption
    /**
     * Copied from the view model when Make Payment is tapped, so it holds the phone number taken
     * from the confirmed detail.
     */
    lateinit var phoneNumber: String
    lateinit var email: String
    private var card: Card? = null


    /**
     * Every observer is registered here against this activity's lifecycle, so view-model events
     * reach the views only while the screen is active.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jamb)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        // With no intent, or no SERVICE extra, the activity finishes.
        if (intent != null)
            intent.getStringExtra("SERVICE")?.also {
                // The extra is used as a key into VasServices.SERVICES; an unknown key makes the
                // non-null assertion throw.
                val vasService = VasServices.SERVICES[it]!!
                service = vasService
            } ?: finish()
        else
            finish()


        // selectProduct comes from the base class; the choice returns through onSelectProduct.
        findViewById<RelativeLayout>(R.id.selectServiceBtn).setOnClickListener {
            selectProduct()
        }


        viewModel.onSetProduct().observe(this,
                Observer {
                    // Each new product first clears the whole form, so a product switched mid-flow
                    // never keeps old input or locked fields.
                    if (it != null) {
                        product = it
                        jambProductTxt.text = product?.name
                        requestCode = it.requestCode
                        resetViews()
                        // A non-empty proxy code skips the service check and opens the requery
                        // form with phone and confirmation code fields; otherwise the check runs
                        // only when the device reports connectivity, and nothing is shown if it
                        // does not.
                        when (!product!!.proxyCode.isNullOrEmpty()) {
                            true -> {
                                makePhoneNumberVisible()
                                displayConfirmationView()
                                checkButton.visibility = View.VISIBLE
                                checkButton.text = "Requery"
                            }
                            false -> {
                                if (Utilities.hasInternetConnectivity(this@JambActivity))
                                    viewModel.checkService()
                            }
                        }
                    }
                }
        )



        viewModel.progressDialog_.observe(this,
                Observer {
                    // Each non-null pair is passed straight on as the two arguments of
                    // showProgressDialog.
                    it?.apply {
                        Log.e("Here now nuuut ", this.toString())
                        showProgressDialog(this.first, this.second)
                    }
                }
        )



        viewModel.onError().observe(this,
                Observer {
                    // Both the view model's progress flag and the activity dialog are cleared
                    // before the error is shown, so no spinner stays on top of it.
                    viewModel.showProgress(false)
                    showProgressDialog(false)
                    showError(this, it)
                }
        )



        viewModel.serviceLookupData.observe(this, Observer {
            // An event that was already handled, or has no content, is skipped. A missing message
            // falls back to "Process Successful".
            val value = it?.contentIfNotHandled ?: return@Observer
            viewModel.showProgress(false)
            val status = value?.message ?: "Process Successful"
            displayStatus({
                              // Proceeding reveals the confirmation code field and moves the
                              // button into its validation state; Cancel leaves the form as it
                              // was.
                              displayConfirmationView()
                              checkButton.visibility = View.VISIBLE
                              checkButton.text = "Validate Confirmation Code"
                              it.dismiss()
                          }, {
                              it.dismiss()
                          }, status, "Payvice Agent")
        })



        viewModel.confirmCodeData.observe(this, Observer {
            val value = it?.contentIfNotHandled ?: return@Observer
            viewModel.showProgress(false)
            val status = value?.message ?: "Process Successful"
            displayStatus({
                              // When the response has no detail, the dialog is only dismissed.
                              val detail = value.data?.detail ?: return@displayStatus it.dismiss()
                              // Name, amount and phone come from the detail and are locked, and
                              // the confirmation code is locked too, so the values that are paid
                              // for match what was confirmed.
                              setFullNameAndAmount(detail)
                              setPhoneNumber(detail)
                              makePhoneNumberVisible()
                              makeEmailVisible()
                              confirmation_codeET.makeEditTextNonEditable()
                              checkButton.text = "Make Payment"
                              it.dismiss()
                          }, {
                              it.dismiss()
                          }, status, "Payvice Agent")

        })

        // The button's current text selects both the validation in isValidInput and the action
        // here, so these literals must match the ones set in the observers above.
        checkButton.setOnClickListener {
            if (isValidInput(checkButton.text.toString())) {
                when (checkButton.text.toString()) {
                    "Validate Confirmation Code" -> viewModel.confirmCode(confirmation_codeET.text.toString())
                    "Requery" -> viewModel.requery(phoneNumberET.text.toString(), confirmation_codeET.text.toString())
                    else -> {
                        // Make payment screen
                        this.phoneNumber = viewModel.phoneNumber
                        this.email = emailET.text.toString()
                        showPaymentOption(this, PaymentOption.Mode.PAY, 0, viewModel.phoneNumber, amount = viewModel.amount, hasCash = true)
                    }

                }
            }

        }

        viewModel.pinGenerationData.observe(this@JambActivity, Observer { result ->
            viewModel.showProgress(false)
            // The cast throws if the emitted value is not a JambResult.
            result as JambResult

            var res = ""

            // Every entry becomes "key : value" followed by blank lines; for entries Pin=123 and
            // Name=Ada the text is "Pin : 123 \n\n Name : Ada \n\n ".
            result.data.allData.iterator().forEach {
                res += "${it.key} : ${it.value} \n\n "

            }

            val printData = ResultVasActivity2.PrintData(
                    result.data.amount, res, "JAMB", result.message, result.data.status, viewModel.date
            )
            result.apply {
                Log.e("JambActivity ", Gson().toJson(result))

                val intent = Intent(this@JambActivity, ResultVasActivity2::class.java)
                Log.e("JambActivity ", " In here ")
                // The extra key includes a trailing space, so the result screen has to read it
                // with exactly the same string.
                intent.putExtra("print data ", printData as Serializable)
                startActivity(intent)
                // Finishing removes the form from the back stack once the result screen is open.
                finish()
            }
        })

        // Requery results go to the result screen in the same way as pin-generation results.
        viewModel.requeryData.observe(this@JambActivity, Observer { result ->
            viewModel.showProgress(false)
            Log.e("JambActivity ", Gson().toJson(result))

            result as JambResult

            var res = ""

            result.data.allData.iterator().forEach {
                res += "${it.key} : ${it.value} \n\n "

            }

            val printData = ResultVasActivity2.PrintData(
                    result.data.amount, res, "JAMB", result.message, result.data.status, viewModel.date
            )

            result.apply {

                Log.e("JambActivity ", Gson().toJson(result))
                val intent = Intent(this@JambActivity, ResultVasActivity2::class.java)
                Log.e("JambActivity ", " In here ")

                intent.putExtra("print data ", printData as Serializable)
                startActivity(intent)
                finish()
            }
        })


    }


    internal fun displayConfirmationView() {
        confirmation_codeTL.visibility = View.VISIBLE
    }

    /**
     * Hides every optional section and clears the inputs; undo restores the confirmation field's
     * editability and colour after a confirmed code had locked it.
     */
    fun resetViews() {
        NameAndAmountLayout.visibility = View.GONE
        confirmation_codeTL.visibility = View.GONE
        phoneNumberTL.visibility = View.GONE
        emailTL.visibility = View.GONE
        confirmation_codeET.setText("")
        confirmation_codeET.undo()
        phoneNumberET.setText("")
        emailET.setText("")
        FirstNameET.setText("")
        MiddleNameET.setText("")
        SurnameET.setText("")
        checkButton.visibility = View.GONE
    }

    /**
     * Every N character is removed from the formatted amount before it is shown; all four fields
     * are then locked against editing.
     */
    internal fun setFullNameAndAmount(detail: Detail) {
        FirstNameET.setText(detail.firstName)
        MiddleNameET.setText(detail.middleName)
        SurnameET.setText(detail.surname)
        AmountET.setText(Helper.getFormattedAmount(viewModel.amount)?.replace("N", ""))
        NameAndAmountLayout.visibility = View.VISIBLE
        FirstNameET.makeEditTextNonEditable()
        MiddleNameET.makeEditTextNonEditable()
        SurnameET.makeEditTextNonEditable()
        AmountET.makeEditTextNonEditable()
    }

    private fun setPhoneNumber(detail: Detail) {
        // The view model's phone number is the value Make Payment later hands to the payment
        // option screen and to the PIN request.
        viewModel.phoneNumber = detail.GSMNo
        phoneNumberET.setText(detail.GSMNo)
        phoneNumberET.makeEditTextNonEditable()

    }

    internal fun makePhoneNumberVisible() {
        phoneNumberTL.visibility = View.VISIBLE
    }

    internal fun makeEmailVisible() {
        emailTL.visibility = View.VISIBLE
    }


    /**
     * The dialog cannot be cancelled, so the user has to choose; each callback receives the dialog
     * and is responsible for dismissing it.
     */
    fun displayStatus(actionForPositiveBtn: (DialogInterface) -> Unit, actionForNegativeBtn: (DialogInterface) -> Unit, msg: String, heading: String) {

        alert {
            title = heading
            message = msg
            isCancelable = false
            positiveButton("Proceed") {
                actionForPositiveBtn(it)
            }

            negativeButton("Cancel") {
                actionForNegativeBtn(it)
            }
        }.show()
    }


    /**
     * The up arrow acts like the back button; any other item is reported as not handled.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> false
        }
    }

    fun validateConfirmationCode(): Boolean {
        // Codes shorter than four characters fail: "123" is rejected and "1234" passes.
        return if (confirmation_codeET.length() < 4) {
            confirmation_codeET.error = "Invalid Confirmation Code"
            Helper.showErrorAnim(confirmation_codeET)
            false
        } else true

    }

    /**
     * Declared inside the activity, so this extension and undo apply only here; a null receiver is
     * ignored.
     */
    fun EditText?.makeEditTextNonEditable() {
        if (this != null) {
            this.isFocusable = false
            this.isFocusableInTouchMode = false
            this.isClickable = false
            this.setTextColor(this.resources.getColor(R.color.un_editable_text))
        }

    }

    /**
     * Reverses makeEditTextNonEditable, making the field focusable and clickable again with black
     * text.
     */
    fun EditText?.undo() {
        if (this != null) {
            this.isFocusable = true
            this.isFocusableInTouchMode = true
            this.isClickable = true
            this.setTextColor(this.resources.getColor(R.color.black))
        }

    }


    fun validatePhoneNumber(): Boolean {
        // Checks the text with PhoneNumberUtils.isGlobalPhoneNumber; an empty field fails.
        return if (!PhoneNumberUtils.isGlobalPhoneNumber(phoneNumberET.text.toString())) {
            phoneNumberET.error = "Phone number not valid"
            Helper.showErrorAnim(phoneNumberET)
            false
        } else true

    }

    fun validateemail(): Boolean {
        return if (!Helper.validateEmail(emailET.text.toString())) {
            emailET.error = "incorrect email"
            Helper.showErrorAnim(emailET)
            false
        } else true

    }

    /**
     * Make Payment checks the code and email but not the phone, which was locked from the
     * confirmed detail; Requery needs the code and phone; any other text returns false, so taps do
     * nothing.
     */
    private fun isValidInput(titleOfButton: String): Boolean {
        return when (titleOfButton) {
            "Make Payment" -> validateConfirmationCode() && validateemail()
            "Validate Confirmation Code" -> validateConfirmationCode()
            "Requery" -> validateConfirmationCode() && validatePhoneNumber()


            else -> false
        }
    }


    /**
     * For a wallet payment, the view model is sent the cash method name, the saved phone and
     * email, the confirmation code held in the view model, and the encrypted PIN from the PIN
     * screen.
     */
    private fun continuePayment(paymentOption: PaymentOption, card: Card?) {
        when (paymentOption) {
            PaymentOption.WALLET -> viewModel.getPin(PaymentMethod.CASH.name, phoneNumber, viewModel.confirmationCode, email, encryptedUserPin)
            else -> {

            }
        }
    }

    /**
     * The product is routed through the view model so that the onSetProduct observer does all the
     * view updates.
     */
    override fun onSelectProduct(product: Service.Product) {
        this.viewModel.setProduct(product)
    }

    /**
     * These overrides give the base class the history, subtitle and service image views from this
     * layout.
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
        return findViewById<ImageButton>(R.id.serviceImage)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The PIN result arrives after the payment option result, so paymentOption is already set
        // when continuePayment runs.
        if (requestCode == UserPinEntryActivity.PIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            encryptedUserPin = data!!.getStringExtra("pin_data")
            continuePayment(paymentOption, card)
        }

        if (requestCode == PaymentOptionActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            paymentOption = data?.getSerializableExtra("option") as PaymentOption
            // The safe cast leaves card null when no card was returned or the value is not a Card.
            card = data.getSerializableExtra("selected_card") as? Card

            // Asking for the PIN here links the two results: option first, then PIN.
            showPinEntry(this)
        }


    }

}
