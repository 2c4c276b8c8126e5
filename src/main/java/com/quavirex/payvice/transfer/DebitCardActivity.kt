/*
 * Shows a fixed amount passed in by the launching intent and walks the user through PIN entry, a
 * payment-option choice and, for card details returned from another screen, an optional
 * card-linking request. Control moves through onActivityResult. A PIN result stores the encrypted
 * PIN and opens the payment-option screen. A DEBIT_CARD option launches InterswitchWebActivity
 * with the same amount. Returned card fields become a Card, the user is asked whether to save it,
 * a card PIN is collected and storeDetailsOnline runs. encryptedUserPin is set by the PIN result
 * and read whenever DebitCardProcessor is built later, so PIN entry must come first; the view
 * model only feeds error messages and progress state to the screen.
 */
package com.quavirex.payvice.transfer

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
import com.quavirex.payvice.activities.UserPinEntryActivity
import com.quavirex.payvice.base.presenter.FundWalletPresenter
import com.quavirex.payvice.baseimpl.viewmodel.FundWalletViewModel
import com.quavirex.payvice.commons.VasResult
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.external.CardUtils
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor
import com.quavirex.payvice.payviceservices.Requests
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PaymentOption
import com.quavirex.payvice.util.showError
import com.quavirex.payvice.util.showPaymentOption
import com.quavirex.payvice.util.showPinEntry
import kotlinx.android.synthetic.main.activity_fund_wallet.*
import org.jetbrains.anko.alert
import java.util.HashMap

class DebitCardActivity : AppCompatActivity() {
    private var progressDialog: ProgressDialog? = null
    private var encryptedUserPin = ""
    /**
     * Read lazily on first access, once the intent is available; getStringExtra gives null when
     * the launching intent has no "amount" extra.
     */
    private val mAmount by lazy { intent.getStringExtra("amount") }

    /**
     * Held as the presenter interface; only its error and progress LiveData are used here.
     */
    private val viewModel: FundWalletPresenter by lazy { FundWalletViewModel() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fund_wallet)
        setSupportActionBar(toolbar)
        amountEdit.setText(mAmount)
        amountEdit.isEnabled = false
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The PIN screen opens only when isValidInput accepts the amount.
        proceedBtn.setOnClickListener {
            if (isValidInput()) {
                showPinEntry(this)
            }
        }


        viewModel.onError().observe(this, Observer {
            if (it != null)
                showError(this, it)
        })

        // Each update is a pair of show flag and message, handed to showProgressDialog.
        viewModel.onProgressUpdate().observe(this, Observer {
            if (it != null) {
                showProgressDialog(it.first, it.second)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_cancel,
            android.R.id.home -> {
                finish()
            }
        }
        // Returning true for all items, handled or not, marks every menu selection as consumed.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled PIN entry leaves encryptedUserPin unchanged and opens no payment options.
        if (requestCode == UserPinEntryActivity.PIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            encryptedUserPin = data!!.getStringExtra("pin_data")
            // The field is disabled and was filled from mAmount, so this is the intent amount as
            // an Int for the option screen.
            val amount = Helper.sanitizeStringAmount(amountEdit.text.toString()).toInt()
            showPaymentOption(PaymentOption.Mode.FUND, amount, "Self")
        }

        if (requestCode == PaymentOptionActivity.REQUEST_CODE) {
            Log.i("Debit card ", "REQUEST_CODE ")
            if (resultCode == Activity.RESULT_OK) {
                val option = data?.getSerializableExtra("option") as PaymentOption
                // The card is read with as?, so a missing or differently typed extra gives a null
                // card instead of an exception.
                val currentCard = data.getSerializableExtra("selected_card") as? Card
                continuePayment(option, currentCard)
            }
        }
        // Request 1002 is the result logged as LINK_CARD_REQUEST_CODE; only a result carrying
        // card_expiry goes on.
        if (requestCode == 1002) {
            Log.i("Debit card ", "LINK_CARD_REQUEST_CODE ")
            if (resultCode == Activity.RESULT_OK) {
                if (data!!.getStringExtra("card_expiry") != null) {
                    val cardHolderName = data.getStringExtra("card_holder_name")
                    val cardNumber = data.getStringExtra("card_number")
                    val cardExpiryDate = data.getStringExtra("card_expiry")
                    val cardCVV = data.getStringExtra("card_cvv")
                    Log.i("currentCard.expiryYear  ", Gson().toJson(cardExpiryDate))
                    val currentCard = Card()
                    currentCard.cardHolder = cardHolderName
                    currentCard.PAN = cardNumber
                    currentCard.CVV = cardCVV
                    // Expiry arrives as "MM/YY"
                    currentCard.expiryMonth = cardExpiryDate.split("\\/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                    // Example: "08/27" splits into ["08", "27"], giving month "08" and year "27".
                    currentCard.expiryYear = cardExpiryDate.split("\\/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                    Log.i("currentCard.expiryYear  ", Gson().toJson(currentCard.expiryYear))

                    // "Yes" links the card and sends onetime "no"; "No" skips linking and goes
                    // straight to doTransaction.
                    alert {
                        title = "Payvice"
                        message = "Do you want to save card details ?"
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



    }

    /**
     * Collects the card PIN through a dialog view, stores it on the card, then passes isOnetime
     * and linkcard unchanged to storeDetailsOnline.
     */
    fun showPinpad(currentCard: Card, isOnetime: String, linkcard: Boolean) {

        PinAlertUtils.getPin(
            this,
            View.inflate(this, R.layout.activity_enter_pin, null)
        ) {
            currentCard.pin = it
            storeDetailsOnline(currentCard, isOnetime, linkcard)

        }
    }


    /**
     * Only DEBIT_CARD acts and every other option is ignored; the web screen gets the intent
     * amount, not the field text.
     */
    private fun continuePayment(paymentOption: PaymentOption, currentCard: Card?) {
        val okAmount = mAmount
        Log.d("okAmou", okAmount)
        when (paymentOption) {
            PaymentOption.DEBIT_CARD -> {
                DebitCardProcessor(this, encryptedUserPin)
                val intent = Intent(this, InterswitchWebActivity::class.java)
                intent.putExtra("amount", okAmount)
                Log.d("okAmou2", okAmount)
                startActivity(intent)
            }
            else -> {
            }
        }
    }

    /**
     * Dismissing first keeps at most one dialog in this field on screen, and a false flag just
     * hides it; the activity title is used as the dialog title.
     */
    private fun showProgressDialog(showProgress: Boolean, message: String = "Processing...") {
        progressDialog?.dismiss()
        if (showProgress) {
            progressDialog = ProgressDialog.show(this, title, message, true)
        }
    }

    /**
     * Runs on Helper.ThreadService. Only an APPROVED link response sets canContinue, and the
     * finally block then calls doTransaction; when linkCard is false, doTransaction is called
     * directly and the flag stays false.
     */
    private fun storeDetailsOnline(card: Card, isOneTimeUse: String, linkCard: Boolean) {

        var canContinue = false

        // A separate, non-cancelable dialog from the progressDialog field; doTransaction or the
        // finally block after a failed link closes it.
        val progressDialog = ProgressDialog.show(this, null, "Processing transaction", true, false)
        Helper.ThreadService.execute {

            try {
                if (linkCard) {
                    Log.i("Link card   ", "Yes")
                    val terminalID = SecureStorage.retrieve(Helper.TERMINAL_ID, "")
                    // CardUtils packs the card with the terminal ID and Helper's clear key, and
                    // the result is sent as "value".
                    val data = CardUtils.generateOnlineCard(terminalID, card, Helper.getClearKey())
                    val userID = SecureStorage.retrieve(Helper.USER_ID, "")
                    val url = getString(R.string.tams_url)
                    val action = getString(R.string.tams_webapi_action)
                    val map = HashMap<String, String>()
                    map.put("action", action)
                    map.put("userid", userID)
                    map.put("termid", terminalID)
                    map.put("onetime", isOneTimeUse)
                    // Fields sent: action and URL from resources, user and terminal IDs from
                    // SecureStorage, the onetime flag, and control DO_UPDATE.
                    map.put("control", "DO_UPDATE")
                    map["value"] = data

                    val response = Requests.processRequest(url, map)
                    if (response.result == VasResult.Result.APPROVED) {
                        canContinue = true
                    } else {
                        canContinue = false

                        Helper.showInfoDialog(
                            this,
                            "Request failed",
                            "Could not link this card. Please try again"
                        )
                    }

                } else {
                    Log.i("Link card   ", "NO")
                    doTransaction(card, progressDialog)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                Helper.showDefaultComError(this)
            } finally {

                // Runs after approval, rejection or an exception alike. For example, an exception
                // while linking leaves canContinue false, so with linkCard true the dialog is
                // dismissed after the error is shown.
                if (canContinue) {
                    doTransaction(card, progressDialog)
                } else if (linkCard) {
                    Helper.runOnUiThread { progressDialog.dismiss() }
                }

            }
        }
    }

    /**
     * Posts to the UI thread, builds a DebitCardProcessor with the stored encrypted PIN, then
     * closes the dialog passed in.
     */
    private fun doTransaction(card: Card, progressDialog: ProgressDialog) {
        Helper.runOnUiThread {
            val amount = Helper.sanitizeStringAmount(amountEdit.text.toString()).toInt()
            DebitCardProcessor(this, encryptedUserPin)
            progressDialog?.dismiss()
        }
    }

    private fun isValidInput(): Boolean {
        var isValid = false
        val okAmountRecei = mAmount
        Log.d("okAMountRece", okAmountRecei.toString())

        // Rejects blank text or a sanitized amount below 1, marking the field with an animation
        // and error text; otherwise the input counts as valid.
        if (amountEdit.text.isNullOrBlank() || Helper.sanitizeStringAmount(amountEdit.text.toString()).toInt() < 1) {
            Helper.showErrorAnim(amountEdit)
            amountEdit.error = "Invalid amount"
        } else {
            isValid = true
        }
        return isValid
    }

}
