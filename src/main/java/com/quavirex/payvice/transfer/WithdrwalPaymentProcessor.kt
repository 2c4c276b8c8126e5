/*
 * Checks the user's PIN on a background thread before a wallet-funding transaction and reports
 * progress through a modal dialog. After a successful check, startUITransaction dismisses the
 * dialog and moves on to showCardUI, while startNonUITransaction only changes the dialog message.
 * In both, an error or a false result goes to setError, which dismisses the dialog and logs the
 * message.
 */
package com.quavirex.payvice.transfer

import android.app.Activity
import android.app.ProgressDialog
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quavirex.payvice.models.WithdrawalWalletCreditModel
import com.quavirex.payvicegamesdk.Cards
import com.quavirex.payvicegamesdk.FundRequestData
import com.quavirex.payvicegamesdk.Requests
import com.quavirex.payvicegamesdk.TamsResponse
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WithdrwalPaymentProcessor(internal val context: Activity, private val requestData: FundRequestData) {


    internal val options = ""
    /**
     * The dialog is created on first access; ProgressDialog.show both builds and displays it as
     * indeterminate and non-cancelable, so the user cannot dismiss it while the PIN is checked.
     */
    internal val progressDialog by lazy {
        ProgressDialog.show(context, "Wallet Funding", "Processing", true, false)
    }


    private val responseLiveData = MutableLiveData<TamsResponse>()

    val response: LiveData<TamsResponse>
        get() = responseLiveData

    fun startUITransaction(amount: Double) {
        progressDialog.setMessage("Verifying user...")
        progressDialog.show()

        // Exactly one of b and e is non-null; after an error b is null, so return@subscribe leaves
        // the lambda before b is tested.
        verifyPin(requestData).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { b, e ->
            e?.let {
                setError(it)
                return@subscribe
            }
            if (b) {
                progressDialog.dismiss()
                showCardUI(context ,amount, requestData.userId, requestData.walletId)
            } else {
                setError(RuntimeException("Invalid pin"))
            }
        }
    }

    fun startNonUITransaction(amount: Double, card: Cards) {

        progressDialog.setMessage("Verifying user...")
        progressDialog.show()
        verifyPin(requestData).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { b, e ->
            if (e != null) {
                setError(e)
            } else if (b) {
                progressDialog.setMessage("Processing...")
            } else {
                setError(RuntimeException("Invalid pin"))
            }
        }
    }


    private fun verifyPin(requestData: FundRequestData): Single<Boolean> {
        // fromCallable defers the blocking verifyUserPin call until subscription, so
        // subscribeOn(Schedulers.io()) keeps it off the main thread.
        return Single.fromCallable {
            Requests.verifyUserPin(requestData.userId, requestData.walletId, requestData.encryptedPin)
        }
    }

    private fun setResponse(response: WithdrawalWalletCreditModel) {
        progressDialog.dismiss()
    }

    internal fun setError(error: Throwable) {
        progressDialog.dismiss()
        Log.d("okfailed", error.localizedMessage.toString())


    }

    private fun showCardUI(context: Activity, amount: Double, userId: String, walletID: String) {
    }
}
