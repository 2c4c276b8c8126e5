/*
 * Drives funding a wallet from an entered amount. A valid amount opens PIN entry, the returned
 * encrypted PIN is kept in encryptedUserPin, and the payment-option screen is then shown for the
 * parsed amount. A linked card is charged straight through the view model with a
 * DebitCardProcessor. A new debit card is first captured by a card-edit screen and given a PIN,
 * may be registered online on a background thread, and is then charged. The view model reports
 * errors, progress and the final result through observed LiveData, which become an error display,
 * a progress dialog and the result screen. The PIN step must come first, because every charge
 * builds its processor from the stored PIN.
 */
package com.quavirex.payvice.fundwallet

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.quavirex.payvice.PinAlertUtils
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.PaymentOptionActivity
import com.quavirex.payvice.activities.ResultActivity
import com.quavirex.payvice.activities.UserPinEntryActivity
import com.quavirex.payvice.baseimpl.viewmodel.FundWalletViewModel
import com.quavirex.payvice.commons.VasResult
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.external.CardUtils
import com.quavirex.payvice.external.MyCardEditActivity
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor
import com.quavirex.payvice.payviceservices.Requests
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PaymentOption
import com.quavirex.payvice.util.showError
import com.quavirex.payvice.util.showPaymentOption
import com.quavirex.payvice.util.showPinEntry
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_fund_wallet.*
import org.jetbrains.anko.alert

class FundWalletActivity : AppCompatActivity() {
    /**
     * Single dialog driven by the view model's progress updates and replaced on each update by
     * showProgressDialog.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Set only when PIN entry returns OK and read by every DebitCardProcessor built later, so it
     * stays empty if no PIN came back.
     */
    private var encryptedUserPin: String = ""

    private val viewModel by lazy { FundWalletViewModel() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fund_wallet)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Only a valid amount leads to PIN entry, and its result comes back through
        // onActivityResult.
        proceedBtn.setOnClickListener {
            if (isValidInput()) {
                showPinEntry(this)
            }
        }

        viewModel.onError().observe(this, Observer {
            if (it != null) {
                showError(this , it)
            }
        })

        // Each update is a pair of a show flag and a message.
        viewModel.onProgressUpdate()
                .observe(this, Observer { it?.apply { showProgressDialog(first, second) } })

        // Each non-null fund result opens ResultActivity, with the result passed as Serializable
        // under the "result" extra.
        viewModel.onFundResponse().observe(this, Observer {
            if (it != null) {
                val intent = Intent(this, ResultActivity::class.java)
                intent.putExtra("result", it as Serializable)
                startActivity(intent)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Both cancel and Up close the screen, and true is returned for every item, including
            // ones not handled here.
            R.id.action_cancel, android.R.id.home -> this.finish()
            else -> Unit
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful PIN entry moves on. The amount is parsed again from the field and
        // passed as a whole number to the payment-option screen in FUND mode.
        if (requestCode == UserPinEntryActivity.PIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            encryptedUserPin = data!!.getStringExtra("pin_data")
            val unsanitisedAmount: String = amountEdit.text.toString()
            val amount: String = Helper.sanitizeStringAmount(unsanitisedAmount)
            val intAmount = amount.toInt()
            showPaymentOption(this, PaymentOption.Mode.FUND, intAmount, "Self", false, null, false)
        }

        if (requestCode == PaymentOptionActivity.REQUEST_CODE) {
            Log.i("Debit card ", "REQUEST_CODE " )
            if (resultCode == Activity.RESULT_OK) {
                // A cancelled result is ignored. An OK result carries the chosen option and a
                // selected card, which the safe cast turns into null if it is absent or not a
                // Card.
                val option = data?.getSerializableExtra("option") as PaymentOption
                val selectedCard = data.getSerializableExtra("selected_card")
                continuePayment(option, selectedCard as? Card)
            }
         }

        // 1002 is the request code continuePayment uses to open MyCardEditActivity, and a result
        // counts only if it carries an expiry.
        if (requestCode == 1002) {
            Log.i("Debit card ", "LINK_CARD_REQUEST_CODE " )
            if (resultCode == Activity.RESULT_OK && data!!.getStringExtra("card_expiry") != null) {
                val cardName = data.getStringExtra("card_holder_name")
                val cardNumber = data.getStringExtra("card_number")
                val cardExpiry = data.getStringExtra("card_expiry")
                val cardCvv = data.getStringExtra("card_cvv")
                Log.i("currentCard.expiryYear  ", Gson().toJson(cardExpiry))
                val currentCard = Card()
                currentCard.cardHolder = cardName
                currentCard.PAN = cardNumber
                currentCard.CVV = cardCvv
                // The expiry is split on "/" with trailing empty pieces dropped, so "08/25" gives
                // month "08" and year "25".
                currentCard.expiryMonth = cardExpiry.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                currentCard.expiryYear = cardExpiry.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]

                Log.i("currentCard.expiryYear  ", Gson().toJson(currentCard.expiryYear))

                alert {
                    title = "Payvice"
                    message = "Do you want to save card details ?"

                    // Saving sends onetime "no" with linkCard true; "No" skips the link request
                    // and pays with the card once.
                    positiveButton("Yes") {
                        showPinpad(currentCard, "no", true)
                    }

                    negativeButton("No") {
                        showPinpad(currentCard, "no", false)
                    }
                }.show()

            }
        }
    }

    /**
     * Asks for the card PIN in a dialog, stores it on the card, then hands the card to
     * storeDetailsOnline with the given flags.
     */
    internal fun showPinpad(card: Card, isOnetime: String, linkCard: Boolean ){

        PinAlertUtils.getPin(this, View.inflate(this, R.layout.activity_enter_pin, null), object : PinAlertUtils.PinEnteredListener {
            override fun onPinEntered(pin: String) {
                card.pin = pin
                storeDetailsOnline(card, isOnetime, linkCard)

            }
        })
    }


    /**
     * Linked cards are charged at once with the card picked on the options screen. A debit card
     * opens the card form and resumes in onActivityResult under 1002. Other options do nothing.
     */
    private fun continuePayment(paymentOption: PaymentOption, card: Card?) {
        when (paymentOption) {
            PaymentOption.LINKED_CARD -> {
                val unsanitizedAmount: String = amountEdit.text.toString()
                val amount: String = Helper.sanitizeStringAmount(unsanitizedAmount)
                val intAmount = amount.toInt()
                val processor = DebitCardProcessor(this@FundWalletActivity, encryptedUserPin)
                viewModel.fund(intAmount, card, processor)
            }

            PaymentOption.DEBIT_CARD -> {
                val intent = Intent(this, MyCardEditActivity::class.java)
                startActivityForResult(intent, 1002)
            }
            else -> {
            }
        }
    }

    /**
     * Any dialog already showing is dismissed first, so a hide update only dismisses and a show
     * update replaces it. The activity title heads the dialog.
     */
    private fun showProgressDialog(show: Boolean, message: String = "Processing...") {
        progressDialog?.dismiss()
        if (show) progressDialog = ProgressDialog.show(this, title, message, true)
    }

    /**
     * Shows a non-cancellable dialog, then does the work in the block passed to
     * Helper.ThreadService.execute and routes dismissal through Helper.runOnUiThread. With
     * linkCard, the card is encoded for online use with the terminal ID and clear key and sent to
     * the TAMS URL as a DO_UPDATE request. Only an APPROVED result sets postReturn, which lets the
     * finally block charge the card. Without linkCard the card is charged directly. A thrown
     * exception dismisses the dialog and shows the default communication error.
     */
    private fun storeDetailsOnline(card: Card, isOneTimeUse: String, linkCard: Boolean) {
        val progressDialog: ProgressDialog?
        progressDialog = ProgressDialog.show(this, null, "Processing transaction", true, false)

        var postReturn = false
        Helper.ThreadService.execute {
            try {
                if (linkCard) {
                    Log.i("Link card   ", "Yes")
                    val terminalId = SecureStorage.retrieve(Helper.TERMINAL_ID, "")
                    val cardClear = Helper.getClearKey()
                    val onlineCard = CardUtils.generateOnlineCard(terminalId, card, cardClear)

                    val userId = SecureStorage.retrieve(Helper.USER_ID, "")

                    val actionName = this@FundWalletActivity.getString(R.string.tams_webapi_action)

                    val data = HashMap<String, String>()
                    data["action"] = actionName
                    data["userid"] = userId
                    data["termid"] = terminalId
                    data["onetime"] = isOneTimeUse
                    data["control"] = "DO_UPDATE"
                    data["value"] = onlineCard

                    val response = Requests.processRequest(this@FundWalletActivity.getString(R.string.tams_url),
                            data)

                    if (response.result == VasResult.Result.APPROVED) {
                        postReturn = true
                    } else {
                        postReturn = false
                        Helper.runOnUiThread { progressDialog?.dismiss() }
                        Helper.showInfoDialog(this@FundWalletActivity, "Request failed",
                                "Could not link this card. Please try again")
                    }

                } else {
                    Log.i("Link card   ", "NO")
                    doTransaction(card, progressDialog)
                }


            } catch (e: Exception) {
                e.printStackTrace()
                Helper.runOnUiThread { progressDialog?.dismiss() }
                Helper.showDefaultComError(this@FundWalletActivity)
            } finally {
                // Pay with the card once it has been linked
                if (postReturn) {
                    doTransaction(card, progressDialog)
                }
            }
        }
    }

    /**
     * Runs on the UI thread, so amountEdit is read there. The amount is parsed again, the fund
     * call starts with a processor holding the stored PIN, and the dialog from storeDetailsOnline
     * is then dismissed.
     */
    private fun doTransaction(card: Card, progressDialog: ProgressDialog?) {
        Helper.runOnUiThread {
            val unsanitizedAmount: String = amountEdit.text.toString()
            val amount: String = Helper.sanitizeStringAmount(unsanitizedAmount)
            val intAmount = amount.toInt()
            val processor = DebitCardProcessor(this@FundWalletActivity, encryptedUserPin)
            viewModel.fund(intAmount, card, processor)
            progressDialog?.dismiss()
        }
    }


    private fun isValidInput(): Boolean {
        // The null and blank checks come first, so parsing only runs on some text. A sanitised
        // value below 1, such as "0", is rejected and the field is flagged.
        if (amountEdit.text == null || amountEdit.text.isBlank() || Helper.sanitizeStringAmount(amountEdit.text.toString()).toInt() < 1) {
            Helper.showErrorAnim(amountEdit)
            amountEdit.error = "Invalid amount"
            return false
        }
        return true
    }
}
