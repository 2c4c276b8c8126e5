/*
 * Shows wallet, ledger, commission and on-hold balances and refreshes them on resume, when the
 * redownload button is tapped and after any activity result. Reading the balance property sends a
 * request through BalanceViewModel using the stored token, user ID and terminal ID. The observer
 * registered in onViewCreated formats the four amounts, saves them as preferences and writes them
 * to the bound views. The views and viewModel are set only in onViewCreated, and until then the
 * request is skipped. Errors from the view model are only logged.
 */
package com.quavirex.payvice.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Optional

import com.google.gson.Gson
import com.quavirex.payvice.R
import com.quavirex.payvice.account.balance.model.BalanceModel
import com.quavirex.payvice.account.balance.viewmodel.BalanceViewModel
import com.quavirex.payvice.activities.MyApplication
import com.quavirex.payvice.fundwallet.FundWalletActivity
import com.quavirex.payvice.network.Channel
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.viewmodelfactory.ViewModelFactory

open class BaseBalanceFragment : Fragment() {

    var handler: Handler? = null

    /**
     * These views stay null until ButterKnife binds them in onViewCreated, which is why every use
     * checks for null first.
     */
    @BindView(R.id.progressBar)
    @JvmField
    var progressBar: ProgressBar? = null
    @BindView(R.id.onHoldBalance)
    @JvmField
    var onHoldBalance: TextView? = null

    @BindView(R.id.ledgerBalance)
    @JvmField
    var ledgerBalance: TextView? = null

    @BindView(R.id.commissionBalanceText)
    @JvmField
    var commissionBalanceText: TextView? = null
    @BindView(R.id.walletBalanceLayout)
    @JvmField
    var walletBalanceLayout: LinearLayout? = null
    @BindView(R.id.walletBalanceText)
    @JvmField
    var walletBalanceText: TextView? = null
    @BindView(R.id.fundButton)
    @JvmField
    var fundButton: CardView? = null


    /**
     * Stays null until onViewCreated, and while it is null a balance request is skipped without
     * any message.
     */
    var viewModel: BalanceViewModel? = null

    /**
     * Fallback text for any amount that cannot be read and for stored values that are missing.
     */
    var defBalance = "₦ 0.0"

    /**
     * A Unit property whose getter sends the request, so reading it (as onResume does) starts a
     * fetch whose result arrives later in the balanceResponse observer.
     */
    val balance: Unit
        get() {
            try {
                val token = MyApplication.getToken()
                // With no token, no request is sent and the progress bar is left as it is.
                if (token.isEmpty()) {
                    Log.e("NOTOKEN", "BALANCE")
                    return Unit
                }

                val userId = SecureStorage.retrieve(Helper.USER_ID, "")
                val terminalId = SecureStorage.retrieve(Helper.TERMINAL_ID, "")

                // The progress bar is hidden again only when a balance response arrives.
                if (progressBar != null)
                    progressBar!!.visibility = View.VISIBLE

                // Unlike commissionBalance, this body also carries "3.3.1" and the MOBILE channel
                // name.
                val accountStatementRequestBody = BalanceModel.AccountStatementRequestBody(terminalId, userId, "3.3.1", Channel.MOBILE.name)

                if (viewModel != null) {
                    viewModel!!.getWalletBalanceCommission(accountStatementRequestBody)
                }

            } catch (e: Throwable) {
                // Any failure, including storage reads, is printed and swallowed, so the caller
                // never sees it.
                e.printStackTrace()
            }

        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing a null root means the layout parameters of the layout's root element are not
        // applied.
        return inflater.inflate(R.layout.fragment_base_balance, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)
        SecureStorage.retrieve(Helper.COMMISSION_BALANCE, defBalance)
        val oldBalance = SecureStorage.retrieve(Helper.BALANCE, defBalance)
        SecureStorage.retrieve(Helper.LEDGER_BALANCE, defBalance)

        // activity!! throws if the fragment is not attached. The view model is scoped to this
        // fragment, so it survives configuration changes.
        viewModel = ViewModelProviders.of(this, ViewModelFactory(activity!!.application))
                .get(BalanceViewModel::class.java)
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view does not add a duplicate.
        viewModel!!.balanceResponse.observe(viewLifecycleOwner, object : Observer<BalanceModel.AccountStatementResponse> {
            override fun onChanged(balanceResponse: BalanceModel.AccountStatementResponse?) {
                if (progressBar != null)
                    progressBar!!.visibility = View.GONE
                Log.e("WalletBalance Response ", Gson().toJson(balanceResponse))
                var ledgerBal = defBalance
                var newBal = defBalance
                var commissionBal = defBalance
                var onHoldBal = defBalance


                // The first failing amount leaves it and all later amounts at the default
                try {
                    // A null response, null data or a null formatted amount throws here. Every "N"
                    // is removed and the text is trimmed, so a formatted "N 1,250.00" becomes "₦
                    // 1,250.00".
                    newBal = "₦ " + Helper.getFormattedAmount(balanceResponse!!.data.balance)!!.replace("N", "").trim { it <= ' ' }
                    ledgerBal = "₦ " + Helper.getFormattedAmount(balanceResponse.data.ledgerbalance)!!.replace("N", "").trim { it <= ' ' }
                    commissionBal = "₦ " + Helper.getFormattedAmount(balanceResponse.data.commission)!!.replace("N", "").trim { it <= ' ' }
                    onHoldBal = "₦ " + Helper.getFormattedAmount(balanceResponse.data.onHoldBalance)!!.replace("N", "").trim { it <= ' ' }
                } catch (ex: Throwable) {
                    Log.e("WalletBalance Response ", "Could not read balance response", ex)
                    // On failure only the download flag is cleared, and the views keep their
                    // current text.
                    Helper.savePreference(activity, Helper.DOWNLOAD_BALANCE, false)
                    return
                }

                // Saved only after a successful parse; a failed parse keeps the stored balances.
                Helper.savePreference(activity, Helper.BALANCE, newBal)
                Helper.savePreference(activity, Helper.COMMISSION_BALANCE, commissionBal)
                Helper.savePreference(activity, Helper.LEDGER_BALANCE, ledgerBal)
                Helper.savePreference(activity, Helper.ONHOLD_BALANCE, onHoldBal)
                // The download flag is cleared on both the success and the failure path.
                Helper.savePreference(activity, Helper.DOWNLOAD_BALANCE, false)

                if (walletBalanceText != null)
                    walletBalanceText!!.text = newBal
                if (commissionBalanceText != null)
                    commissionBalanceText!!.text = commissionBal
                if (ledgerBalance != null)
                    ledgerBalance!!.text = ledgerBal
                if (onHoldBalance != null)
                    onHoldBalance!!.text = onHoldBal
            }
        })
        // The balance read when the view was created goes to the error observer.
        viewModel!!.errorWatcher.observe(viewLifecycleOwner, BalanceErrorObserver(oldBalance))

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Handler() binds to the looper of the calling thread, which is the main thread here.
        handler = Handler()
    }

    override fun onResume() {
        super.onResume()
        balance
    }


    @Optional
    @OnClick(R.id.redownloadBalance)
    fun redownloadBalance() {
        balance
    }

    @Optional
    @OnClick(R.id.fundButton)
    fun fundWallet() {
        // FUND_REQUEST tags the launch, but onActivityResult does not check it.
        startActivityForResult(Intent(activity, FundWalletActivity::class.java), FUND_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Refreshes after every result, whatever its request code or result code.
        balance
    }

    /**
     * Sends the same request as balance, but with the two-argument body, no token check and no
     * try/catch, so exceptions reach the caller. Its response goes to the same observer.
     */
    val commissionBalance: Unit
        get() {

            val userId = SecureStorage.retrieve(Helper.USER_ID, "")
            val terminalId = SecureStorage.retrieve(Helper.TERMINAL_ID, "")

            if (progressBar != null)
                progressBar!!.visibility = View.VISIBLE

            val accountStatementRequestBody = BalanceModel.AccountStatementRequestBody(terminalId, userId)

            if (viewModel != null) {
                viewModel!!.getWalletBalanceCommission(accountStatementRequestBody)
            }
        }




    companion object {

        const val FUND_REQUEST = 89
        const val EXTRA_AMOUNT = "amount"
    }

}
