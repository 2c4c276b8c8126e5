/*
 * Lets the user choose how to pay or fund an amount: from the wallet, with a saved card picked on
 * another screen, or with a newly entered card. The choice goes back to the caller as an activity
 * result. onCreate reads the intent extras, then initializeControls fills the labels, disables
 * options according to the mode and wires the radio buttons so that checking one clears the others
 * and sets paymentOption. Checking a card option opens a card screen. onActivityResult then sets
 * the shared card field, and getCardPin adds a PIN to it before the proceed button returns the
 * result.
 */
package com.quavirex.payvice.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer

import com.quavirex.payvice.R
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.external.MyCardEditActivity
import com.quavirex.payvice.fragments.CardPinEntryFragment
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PaymentOption
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxCompoundButton

import kotlinx.android.synthetic.main.activity_payment_option.*

class PaymentOptionActivity : BaseActivity() {



    // Set in onCreate before initializeControls reads it; falls back to PAY when the extra is
    // missing or is not a Mode.
    private lateinit var mode: PaymentOption.Mode

    companion object {
        const val EXTRA_BENEFICIARY= "beneficiary"
        const val EXTRA_AMOUNT = "amount"
        const val EXTRA_MODE = "mode"
        const val JUST_WALLET = "just_wallet"
        const val JUST_WALLET_MPOS = "just_wallet_Mpos"
        const val REQUEST_CODE = 300

        const val RENEW_REQUEST_CODE = 400

        /**
         * Keys of the result intent built when the user confirms in the proceed dialog.
         */
        const val RESULT_OPTION = "option"
        const val RESULT_CARD = "selected_card"
    }

    // Follows the last radio checked, but starts as WALLET even when no radio is checked, which is
    // why isValidInputs looks at the radios instead of this field.
    var paymentOption: PaymentOption = PaymentOption.WALLET
    // Stays null until a card result arrives in onActivityResult; its pin is filled in later by
    // getCardPin.
    var card: Card? = null

    private var amount = ""
    private var modeText = ""
    private var justWallet = false
    private var beneficiary: String = ""

    // Read from preferences once, on first use, with default_commission as the fallback; it is
    // both shown to the user and added to the total on the proceed button.
    private val convenienceFee: Int by lazy {
         Helper.getPreference(this, Helper.COMMISSION_KEY, Helper.default_commission)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_option)


        intent?.let{
            beneficiary = it.getStringExtra(EXTRA_BENEFICIARY)
            amount = it.getStringExtra(EXTRA_AMOUNT)
            mode = (it.getSerializableExtra(EXTRA_MODE) as? PaymentOption.Mode)?: PaymentOption.Mode.PAY
            justWallet = it.getBooleanExtra(JUST_WALLET, false)

        }



        initializeControls()
    }


    private fun initializeControls(){
        walletBalanceText.text = Helper.getPreference(this, Helper.BALANCE, "")
        amountText.text = "₦ $amount"
        beneficiaryText.text = beneficiary
        convenienceFeeText.text  = "₦ $convenienceFee"

        // With the wallet-only flag set, the without_wallet view is hidden.
        if (justWallet)
            without_wallet.visibility = View.GONE

        // FUND disables the wallet option and leaves the card options; REPEAT keeps the wallet but
        // disables both card options; any other mode enables all three.
        when(mode){
            PaymentOption.Mode.FUND -> {
                modeText = "Fund"
                radWalletLayout.isEnabled = false
                radPayWithWallet.isEnabled = false

            }
            else -> {
                modeText = "Pay"


                when(mode){
                    PaymentOption.Mode.REPEAT -> {
                        radLinkedCardLayout.isEnabled = false
                        radPayWithLinkedCard.isEnabled = false

                        radDebitCardLayout.isEnabled = false
                        radPayWithDebitCard.isEnabled = false
                    }
                    else -> {}
                }

            }
        }


        modeTextView.text = "$modeText With"
        // amount must be numeric here. For example, amount "500" with a fee of 100 gives 600.0,
        // which goes to getFormattedAmount, and any "N" in the result is removed.
        proceedBtn.text = String.format("%s ₦ %s", modeText, Helper.getFormattedAmount((amount.toDouble() + convenienceFee).toString())?.replace("N", ""))

        proceedBtn.setOnClickListener {

            if (isValidInputs()){
                AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage("Proceed with payment?")
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            val intent = Intent()
                            intent.putExtra(RESULT_OPTION, paymentOption)
                            card?.let {
                                // The card is returned only when a PIN was entered and a card
                                // radio is still checked, so a card left over from an earlier
                                // choice is not returned after switching to the wallet.
                                if (it.pin != null && (radPayWithDebitCard.isChecked || radPayWithLinkedCard.isChecked)) {
                                    intent.putExtra(RESULT_CARD, it)
                                }
                            }
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                        .show()
            }
        }

        // Each handler clears the other two radios, so at most one stays checked; the false events
        // this clearing causes are ignored by the if.
        val walletCheckChanged : (Boolean)-> Unit = {
            if (it){
                paymentOption = PaymentOption.WALLET
                radPayWithDebitCard.isChecked = false
                radPayWithLinkedCard.isChecked = false
            }
        }

        val cardLinkedCheckChanged : (Boolean) -> Unit = {
            if (it){
                paymentOption = PaymentOption.LINKED_CARD
                radPayWithWallet.isChecked = false
                radPayWithDebitCard.isChecked = false

                // Checking the radio opens the card picker straight away; a result other than
                // RESULT_OK unchecks it again in onActivityResult.
                startActivityForResult(Intent(this, SelectCardActivity::class.java), SelectCardActivity.REQUEST_CODE)
            }

        }

        val cardCheckChanged : (Boolean) -> Unit = {
            if (it){
                paymentOption = PaymentOption.DEBIT_CARD
                radPayWithLinkedCard.isChecked = false
                radPayWithWallet.isChecked = false

                // The new card's details come back under 1001.
                startActivityForResult(Intent(this, MyCardEditActivity::class.java), MyApplication.GET_CARD_REQUEST_CODE)

            }

        }






        // Tapping the wallet row checks its radio. The card rows only show a toast, so the card
        // options can be chosen only by tapping their radio buttons.
        RxView.clicks(radWalletLayout)
                .map{
                    radPayWithWallet.isChecked = true
                }
                .subscribe()



        RxView.clicks(radDebitCardLayout)
                .map{
                    Toast.makeText(this, "Unavailable", Toast.LENGTH_SHORT).show()
                }
                .subscribe()

        RxView.clicks(radLinkedCardLayout)
                .map {
                    Toast.makeText(this, "Unavailable", Toast.LENGTH_SHORT).show()
                }
                .subscribe()

        // checkedChanges also emits the current state on subscription, so a radio already checked
        // at this point would run its handler at once.
        RxCompoundButton.checkedChanges(radPayWithDebitCard)
                .subscribe{
                    cardCheckChanged(it)
                }

        RxCompoundButton.checkedChanges(radPayWithLinkedCard)
                .subscribe{
                    cardLinkedCheckChanged(it)
                }

        RxCompoundButton.checkedChanges(radPayWithWallet)
                .subscribe{
                    walletCheckChanged(it)
                }


    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.default_activity_menu, menu)
        // The shared menu includes a print item that this screen hides.
        menu.findItem(R.id.action_print2).isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // Cancel finishes without setResult, so the caller receives RESULT_CANCELED.
            R.id.action_cancel -> finish()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            MyApplication.GET_CARD_REQUEST_CODE -> {
                when (resultCode){
                    Activity.RESULT_OK -> {

                        data?.run{
                            // The expiry extra decides whether a card came back; on every path
                            // without one, the debit radio is unchecked so it is never left
                            // selected without a card.
                            getStringExtra("card_expiry")?.let {
                                val cardHolderName = getStringExtra("card_holder_name")
                                val cardNumber = getStringExtra("card_number")
                                val expiryDate = getStringExtra("card_expiry")
                                val cvv = getStringExtra("card_cvv")

                                card = Card()
                                card?.cardHolder = cardHolderName
                                card?.PAN = cardNumber
                                card?.CVV = cvv


                                // The expiry is split on "/": "08/27" gives ["08", "27"], so the
                                // month is "08" and the year is "27"; dropLastWhile removes
                                // trailing empty pieces.
                                val  expiry = expiryDate.split("\\/".toRegex()).dropLastWhile { it.isEmpty() }
                                card?.expiryMonth = expiry[0]
                                card?.expiryYear = expiry[1]

                                getCardPin()
                            } ?:run{
                                radPayWithDebitCard.isChecked = false

                            }
                        } ?: run {
                            radPayWithDebitCard.isChecked = false
                        }


                    }

                    else -> radPayWithDebitCard.isChecked = false
                }
            }

            SelectCardActivity.REQUEST_CODE -> {
                when (resultCode){
                    Activity.RESULT_OK -> {
                        // The saved card arrives serialized under "card_data" and then goes
                        // through the same PIN step as a new card.
                        card = data?.getSerializableExtra("card_data") as Card
                        getCardPin()
                    }

                    else -> radPayWithLinkedCard.isChecked = false
                }
            }
        }

    }

    // The observer is tied to this activity's lifecycle; the first non-null PIN closes the dialog
    // and is stored on the current card. If the dialog closes without a PIN, card.pin stays null
    // and the proceed handler leaves the card out of the result.
    private fun getCardPin(){
        val pinDialogFragment = CardPinEntryFragment()
        pinDialogFragment.pin.observe(this, Observer {
            it?.let {
                pinDialogFragment.dismiss()
                card?.pin = it
            }

        })
        pinDialogFragment.show(supportFragmentManager, "PinDialog")
    }

    // Passes only when one of the three radios is checked; otherwise it shows a snackbar anchored
    // to the balance text and the confirmation dialog is not shown.
    fun isValidInputs(): Boolean{
        var valid = true

        if (radPayWithLinkedCard.isChecked || radPayWithWallet.isChecked || radPayWithDebitCard.isChecked ){
        }else{
            Helper.showSnackBar(walletBalanceText, "Please select a payment method")
            valid = false
        }

        return valid
    }
}
