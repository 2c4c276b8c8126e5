/*
 * Sells airtime from a form with a phone number, an amount and a network spinner, where typing the
 * number's first four digits picks the network. A button click validates the form, stores the
 * number and amount, and opens the PIN entry screen. Its result stores the encrypted PIN and opens
 * the payment option screen, whose result leads to continuePayment. There the purchase is sent to
 * the Payvice service at once for wallet payments, or only after a card charge is approved. The
 * lateinit fields are filled along this chain, so each step depends on the one before it having
 * run.
 */
package com.quavirex.payvice.airtime

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.quavirex.payvice.R
import com.quavirex.payvice.activities.PaymentOptionActivity
import com.quavirex.payvice.activities.UserPinEntryActivity
import com.quavirex.payvice.baseimpl.interactor.AirtimeInteractorImpl
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor
import com.quavirex.payvice.pfm.generators.PfmJournalGenerator
import com.quavirex.payvice.pfm.generators.PfmStateGenerator
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PaymentOption
import com.quavirex.payvice.util.StringUtils
import com.quavirex.payvice.util.getPayviceServices
import com.quavirex.payvice.util.processTransaction
import com.quavirex.payvice.util.showPaymentOption
import com.quavirex.payvice.util.showPinEntry
import com.quavirex.payvicegamesdk.TamsResponse
import com.lornetro.richard.payviceconnect.model.AirtimeModel
import com.lornetro.richard.payviceconnect.model.Pfm

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_quick_topup.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog

class QuickTopup : AppCompatActivity() {
    private var airtimeAmount: Int = 0
    /**
     * Both PINs are set only when the PIN screen returns RESULT_OK; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var encryptedPin: String
    private lateinit var encryptedUserPin: String
    /**
     * Set from the text field on a validated click, before the PIN screen opens, and later reused
     * as the recipient in both payment paths.
     */
    private lateinit var phone: String
    /**
     * Prefix lists are filled in onCreate, and afterTextChanged checks them to choose a spinner
     * position.
     */
    private lateinit var mtn: ArrayList<String>
    private lateinit var glo: ArrayList<String>
    private lateinit var etisalat: ArrayList<String>
    private lateinit var airtel: ArrayList<String>

    /**
     * Built on first show and shared by both payment paths, so the dismiss calls in each callback
     * close this one dialog.
     */
    private val mProgressDialog by lazy {
        indeterminateProgressDialog("We are now working on your request", "Processing")
    }
    /**
     * Each credential is read from SecureStorage once, on first use, and then cached for the life
     * of the activity.
     */
    private val terminalId by lazy {
        SecureStorage
                .retrieve(Helper.TERMINAL_ID, "")
    }
    private val userName: String by lazy {
        SecureStorage
                .retrieve(Helper.USER_ID, "")
    }
    private val userPassword: String by lazy {
        SecureStorage
                .retrieve(Helper.STORED_PASSWORD, "")
    }
    private val interactor by lazy {
        AirtimeInteractorImpl(this.applicationContext)
    }
    /**
     * Built once and attached to every airtime request from this screen; its journal is generated
     * with the label "Airtime".
     */
    private val pfm: Pfm by lazy {
        val journal = PfmJournalGenerator(null, null, false, null, null).generateJournal("Airtime")
        val state = PfmStateGenerator(this).generateState()
        Pfm(state, journal)
    }

    /**
     * Mapped from the spinner position at first access and cached, so a later spinner change does
     * not alter it: position 4 gives "MTNVTU", while 0 or any unknown position gives "empty".
     */
    private val vtuService by lazy {
        val spinner: Spinner = this.findViewById(R.id.networkSpinner) as Spinner
        when (spinner.selectedItemPosition) {
            0 -> {
                "empty"
            }
            1 -> {
                "AIRTELVTU"
            }
            2 -> {
                "ETISALATVTU"
            }
            3 -> {
                "GLOVTU"
            }
            4 -> {
                "MTNVTU"
            }
            else -> {
                "empty"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_topup)

        mtn = arrayListOf("0703", "0706", "0803", "0806", "0810", "0813", "0814", "0816", "0903")
        glo = arrayListOf("0705", "0805", "0807", "0905", "0815")
        etisalat = arrayListOf("0809", "0817", "0818", "0909", "0908")
        airtel = arrayListOf("0701", "0708", "0802", "0808", "0812", "0902")

        supportActionBar?.title = "Quick top-up"

        // The order matters here: phone and airtimeAmount must be set before pay(), because
        // onActivityResult reads them after the PIN screen returns.
        buyAirtimeButton.setOnClickListener {
            if (isValidated()) {

                phone = phone_number.text.toString()
                // toInt() cannot fail here, because isValidated() has already confirmed that the
                // text parses to an integer of at least 50.
                airtimeAmount = amount.text.toString().toInt()
                pay()

            }
        }
        phone_number.addTextChangedListener(object : TextWatcher {
            // Selects the network from the number's four-digit prefix
            override fun afterTextChanged(text: Editable?) {
                // It fires only when the text is exactly four characters long. Typing "0803"
                // selects position 4, and the fifth digit leaves the selection alone, so a manual
                // spinner choice made after that point is kept.
                if (text != null && text.length == 4) {
                    val phonePrefix: String = text.subSequence(0, 4).toString()
                    if (airtel.contains(phonePrefix))
                        networkSpinner.setSelection(1)
                    else if (etisalat.contains(phonePrefix))
                        networkSpinner.setSelection(2)
                    else if (glo.contains(phonePrefix))
                        networkSpinner.setSelection(3)
                    else if (mtn.contains(phonePrefix))
                        networkSpinner.setSelection(4)
                    else
                        networkSpinner.setSelection(0)
                }
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun pay() {
        showPinEntry(this)
    }


    /**
     * The checks run in order and stop at the first failure, flagging only that field. For
     * example, network MTN, number "08031234567" (11 characters) and amount "49" fail on the
     * amount.
     */
    private fun isValidated(): Boolean {
        val serviceTypeSpinner: Spinner = this.networkSpinner
        if (serviceTypeSpinner.selectedItemPosition == 0) {
            val toast = Toast.makeText(this, "Select a valid network", Toast.LENGTH_SHORT)
            toast.show()
            return false
        }

        // Only the length is checked, so any 11 characters pass.
        if (this.phone_number.text.toString().length != 11) {
            this.phone_number.error = "Enter a valid phone number"
            return false
        }

        val amountValue = this.amount.text.toString().toIntOrNull()
        // Anything that does not parse to an Int, including an empty field, gives null and is
        // rejected just like an amount below 50.
        if (amountValue == null || amountValue < 50) {
            this.amount.error = "The least amount is 50 Naira."
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the PIN entry screen
        if (requestCode == UserPinEntryActivity.PIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The !! operators throw if the PIN screen returns OK without a "pin_data" extra.
            encryptedUserPin = data!!.getStringExtra("pin_data")!!
            encryptedPin = SecureStorage.retrieve(Helper.PIN, "")
            showPaymentOption(PaymentOption.Mode.PAY, airtimeAmount, phone)
        }

        // Result of the payment option screen
        if ((requestCode == PaymentOptionActivity.REQUEST_CODE) && resultCode == Activity.RESULT_OK && data != null) {
            val option = data.getSerializableExtra("option") as PaymentOption
            // The safe cast yields null when no card was chosen, which is the expected case for
            // wallet payments.
            val card = data.getSerializableExtra("selected_card") as? Card
            continuePayment(option, card)
        }
    }

    private fun continuePayment(paymentOption: PaymentOption, card: Card?) {
        when (paymentOption) {
            // Wallet payments skip any card step and send the purchase straight away, authorised
            // by the encrypted user PIN.
            PaymentOption.WALLET -> {
                mProgressDialog.show()

                val clientReference = StringUtils.getClientRef(this, "")

                Log.d("quick topup", "terminal id" + terminalId + "username" + userName + "airtime amount" + airtimeAmount.toString() + "phone" + phone + "vtuservice" + vtuService)

                val details = AirtimeModel.AirtimeRequestDetails(terminalId, userName, airtimeAmount.toString(), phone, vtuService, encryptedUserPin, " ", clientReference, pfm)

                Log.d("quick topup", "terminal id" + terminalId + "username" + userName + "airtime amount" + airtimeAmount.toString() + "phone" + phone + "vtuservice" + vtuService)

                // The request runs on the IO scheduler and its result is delivered on the main
                // thread. Both outcomes dismiss the dialog and show an alert: the server's message
                // on success, or a fixed failure text on error.
                getPayviceServices(this)
                        .PurchaseAirtime(details)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response ->
                            mProgressDialog.dismiss()

                            alert {
                                title = "Airtime Response"
                                message = response.message
                                positiveButton(android.R.string.ok) { }

                            }.show()
                        }, { throwable ->
                            mProgressDialog.dismiss()

                            alert {
                                title = "Airtime Response"
                                message = "Airtime purchase was not successful"
                                positiveButton(android.R.string.ok) { }

                            }.show()
                        })



            }

            else -> {
                // Any option other than WALLET first charges the card through DebitCardProcessor
                // for airtimeAmount. The airtime purchase is sent only when the charge returns
                // APPROVED.
                processTransaction(
                        DebitCardProcessor(
                                this as Activity,
                                encryptedUserPin
                        ),
                        airtimeAmount,
                        card
                ).subscribe { response ->
                    if (response != null) {
                        // This runs before the status branch, so the dialog is dismissed for
                        // approved and declined results alike.
                        mProgressDialog.dismiss()
                        when (response.result) {
                            TamsResponse.Status.APPROVED -> {

                                // The request is built the same way as in the wallet path, except
                                // for the "" argument and a freshly generated client reference.
                                val details = AirtimeModel.AirtimeRequestDetails(terminalId, userName, airtimeAmount.toString(), phone, vtuService, encryptedUserPin, "", StringUtils.getClientRef(this, ""), pfm)
                                // In the card path the purchase response is only logged, and
                                // errors are dropped, so the user sees no alert after an approved
                                // charge.
                                getPayviceServices(this)
                                        .PurchaseAirtime(details)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({ response: AirtimeModel.AirtimeResponse ->

                                            Log.d("OkH", response.toString())

                                        }, { throwable: Throwable ->  })

                            }
                            else -> {
                                mProgressDialog.dismiss()
                                // A declined or failed charge shows the processor's own message,
                                // and no airtime request is sent.
                                alert {
                                    title = "Error"
                                    message = response.message
                                }.show()
                            }
                        }

                    }

                }
            }
        }
    }
}
