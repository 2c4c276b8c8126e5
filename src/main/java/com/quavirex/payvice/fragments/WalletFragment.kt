/*
 * Shows a wallet screen with a cached balance and four tap targets: open the transfer activity,
 * show one of two funding-instruction dialogs, or move commission into the main wallet. The
 * commission flow runs in order: a numeric amount dialog, then a PIN dialog, then the PIN is
 * hashed with the stored password and both values go to the view model. One shared progress dialog
 * is shown just before that request. The LiveData observers registered in onViewCreated close it
 * on success or error, and onPause and onDestroy close it too.
 */
package com.quavirex.payvice.fragments

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.quavirex.payvice.PinAlertUtils
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.WalletTransferActivity
import com.quavirex.payvice.baseimpl.viewmodel.WalletFragmentViewModel
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.securestorage.SecureStorageUtils
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.showError
import com.quavirex.payvice.viewmodelfactory.ViewModelFactory

import org.jetbrains.anko.alert
import org.jetbrains.anko.button
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.padding
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.appcompat.v7.appcompat
import org.jetbrains.anko.support.v4.indeterminateProgressDialog

class WalletFragment : BaseBalanceFragment(), View.OnClickListener {

    /**
     * Holds the amount dialog so the PIN callback can close it; it is assigned when that dialog is
     * built, before Submit can ever be tapped.
     */
    private lateinit var customAlert: DialogInterface
    /**
     * Built on first access and then reused, so every show and dismiss in this class acts on the
     * same dialog.
     */
    internal val mProgressDialog by lazy {
        indeterminateProgressDialog(
            "Processing your request",
            null
        )
    }
    /**
     * Read from SecureStorage once on first access and cached for the fragment's lifetime, so
     * later changes to storage are not seen.
     */
    private val walletId: String by lazy {
        SecureStorage.retrieve(
            Helper.TERMINAL_ID,
            ""
        )
    }
    /**
     * Cached the same way; it is the second argument to hashIt when the PIN is hashed.
     */
    internal val password: String by lazy {
        SecureStorage.retrieve(
            Helper.STORED_PASSWORD,
            ""
        )
    }
    /**
     * Cached once on first access, like the other stored values.
     */
    private val userId: String by lazy {
        SecureStorage.retrieve(
            Helper.USER_ID,
            ""
        )
    }

    /**
     * Scoped to this fragment, so the same instance survives configuration changes; activity!!
     * requires the fragment to be attached when it is first used, which happens in onViewCreated.
     */
    internal val walletFragmentViewModel: WalletFragmentViewModel by lazy {
        ViewModelProviders.of(this, ViewModelFactory(activity!!.application)).get(
            WalletFragmentViewModel::class.java
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With a null parent, the layout params on the layout's root are not applied against the
        // container.
        return inflater.inflate(
            R.layout.content_wallet_new,
            null
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            view,
            savedInstanceState
        )

        // Only these four ids get this fragment as their click listener.
        view.findViewById<View>(R.id.walletTranferBtn).setOnClickListener(this)
        view.findViewById<View>(R.id.commissionTranferBtn).setOnClickListener(this)
        view.findViewById<View>(R.id.gtbCard).setOnClickListener(this)
        view.findViewById<View>(R.id.ubaCard).setOnClickListener(this)
        // Shows the last balance saved in preferences; walletBalanceText is inherited, and the
        // safe call skips this step when it is null.
        walletBalanceText?.text =
            Helper.getPreference(
                activity,
                Helper.BALANCE,
                ""
            )

        walletFragmentViewModel.let {
            // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed
            // and registered again when the view is recreated.
            it.lTransferCommissionResponse.observe(viewLifecycleOwner, Observer {
                mProgressDialog.dismiss()
                balance
                activity?.alert(appcompat) {
                    // If the response or its message is null, the title falls back to the fixed
                    // success text and the body to an empty string.
                    title = it?.message ?: "Commission Transfer Successful"
                    message = it?.data?.message ?: ""
                    positiveButton(android.R.string.ok) { }
                }?.show()
            })

            // Any error ends the wait: the trace is printed, the spinner is closed, and the error
            // is shown only while an activity is still attached.
            it.errorWatcher.observe(viewLifecycleOwner, Observer {
                it?.printStackTrace()
                mProgressDialog.dismiss()
                activity?.let { fragmentActivity ->
                    showError(
                        fragmentActivity,
                        it
                    )
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onClick(v: View) {


        val id = v.id
        // Only the transfer button sets c; the other branches act directly and leave c null, so no
        // activity is started for them.
        var c: Class<*>? = null
        when (id) {
            R.id.gtbCard -> showGTBDialog()
            R.id.ubaCard -> showUBADialog()
            R.id.walletTranferBtn -> c = WalletTransferActivity::class.java
            R.id.commissionTranferBtn -> commissionTransfer()
            // Returns early after the toast, so the launch check below is skipped.
            R.id.fundButton -> {
                Toast.makeText(
                    activity,
                    "Coming soon",
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
        }
        if (c != null) {
            startActivity(Intent(context, c))
        }
    }

    /**
     * The positive button uses ACTION_DIAL, which opens the dialer with the code filled in but
     * places no call and needs no call permission.
     */
    private fun showGTBDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(Html.fromHtml("Dial *737#<br><br> E.g *737# and Follow the Prompt <br><br>Enter <b>7</b> to Pay Bills <br><br> Enter <b>6</b> to Search Biller <br><br>Enter <b>itex</b> to enter biller <br><br>Enter <b>1</b> for confirm ITEX INTEGRATED SERVICES <br><br>Enter Amount <br><br>Enter Wallet ID<br><br>Enter USSD PIN or GTB Token<br><br>Your Wallet is Credited"))
            .setCancelable(true)
            .setPositiveButton(Html.fromHtml("<b>Proceed To Fund</b>")
            ) { dialog, which ->
                //THIS WILL LAUNCH THE DIALLER
                val intent =
                    Intent(Intent.ACTION_DIAL)
                // Uri.encode escapes the '#', which would otherwise be read as a URI fragment and
                // dropped from the number.
                intent.data =
                    Uri.parse(String.format("tel:%s", Uri.encode("*737#")))
                startActivity(intent)
            }
        val gtbDialog = builder.create()
        gtbDialog.setTitle("Fund Using GTB USSD?")
        gtbDialog.show()
    }

    private fun showUBADialog() {
        // Instructions only: the dialog has no buttons.
        alert {
            title = Html.fromHtml("Fund Using UBA Deposit?")
            message =
                Html.fromHtml("Deposit any amount of your choice with your Wallet ID as account name to Bank Number 1020919606<br><br>E.g Depositor Name : 99118899<br><br>Amount : 1000<br><br>Recipient : 1020919606")
        }.show()
    }

    /**
     * Builds the amount dialog in code with Anko; the real work happens in the Submit handler,
     * which starts the PIN step.
     */
    private fun commissionTransfer() {
        customAlert =
            alert {
                customView {
                    verticalLayout {
                        padding = dip(18)
                        textView {
                            text = "How much would you want to transfer to main wallet?"
                            textSize = 16f
                        }
                        val entered =
                            editText {
                                id = R.id.custom
                                inputType =
                                    InputType.TYPE_CLASS_NUMBER
                            }
                        button {
                            text = "Submit"
                            setOnClickListener {
                                // The amount is read when Submit is tapped and passed on as text.
                                // TYPE_CLASS_NUMBER allows only digits, so no decimal point or
                                // sign can be entered; an empty amount is refused here.
                                if (!Helper.isValidAmountInput(entered)) return@setOnClickListener
                                // The amount is passed on as the raw digit string, with no numeric
                                // parsing here.
                                val amount = entered.text.toString()
                                val dialogView = LayoutInflater.from(activity)
                                    .inflate(
                                        R.layout.activity_enter_pin,
                                        null
                                    )
                                // The PIN is collected in a separate dialog, and the request runs
                                // only from inside its callback.
                                PinAlertUtils.getPin(
                                    activity,
                                    dialogView,
                                    PinAlertUtils.PinEnteredListener { enteredPin ->
                                        val storedPassword = password
                                        // The entered PIN is never sent as typed; only the hash
                                        // made with the stored password goes to the view model.
                                        val pin =
                                            SecureStorageUtils.hashIt(
                                                enteredPin,
                                                storedPassword
                                            )!!
                                        // The amount dialog is closed before the spinner is shown,
                                        // so the spinner is on screen when the request starts and
                                        // stays until an observer dismisses it.
                                        customAlert.dismiss()
                                        mProgressDialog.show()
                                        walletFragmentViewModel.transferCommissionToWallet(
                                            amount,
                                            pin
                                        )
                                    }
                                )
                            }
                        }
                    }
                }
            }.show()
    }

    override fun onPause() {
        super.onPause()
        // LiveData delivers only to started observers, so the spinner is closed here rather than
        // left over a screen that cannot receive the result.
        mProgressDialog.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closed again in case the spinner was shown after the last pause.
        mProgressDialog.dismiss()
    }

}
