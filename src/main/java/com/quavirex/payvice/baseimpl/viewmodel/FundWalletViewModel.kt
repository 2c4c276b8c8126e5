/*
 * Runs a wallet funding transaction off the main thread and exposes its outcome, its errors and
 * the progress state as LiveData for a screen to observe. fund starts the work: its result lands
 * in response and any failure in error, while showProgress feeds progressDialog separately.
 */
package com.quavirex.payvice.baseimpl.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.quavirex.payvice.base.presenter.FundWalletPresenter
import com.quavirex.payvice.commons.ServiceResult
import com.quavirex.payvice.commons.results.FundWalletResult
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor
import com.quavirex.payvice.util.processTransaction
import com.quavirex.payvicegamesdk.TamsResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FundWalletViewModel : ViewModel(), FundWalletPresenter {

    private val error: MutableLiveData<Throwable> = MutableLiveData()
    private val progressDialog: MutableLiveData<Pair<Boolean, String>> = MutableLiveData()
    private val response = MutableLiveData<ServiceResult>()

    override fun fund(amount: Int, card: Card?, processor: DebitCardProcessor) {
        // Work runs on the io scheduler and results arrive on the main thread, which is what lets
        // both callbacks assign .value directly; assigning .value from a background thread throws.
        processTransaction(processor, amount, card).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ tamsResponse: TamsResponse? ->
            if (tamsResponse != null) {
                response.value = FundWalletResult(amount, tamsResponse)
            }
        }, {
            // transaction errors are passed to error observers
            setError(it)
        })

    }

    override fun onFundResponse(): LiveData<ServiceResult> = response


    override fun setError(throwable: Throwable) {
        error.value = throwable
    }

    override fun onError(): LiveData<Throwable> = error


    override fun showProgress(show: Boolean, message: String) {
        // postValue lets this be called from any thread; several posts made before the main thread
        // runs deliver only the last pair.
        progressDialog.postValue(show to message)
    }

    override fun onProgressUpdate(): LiveData<Pair<Boolean, String>> = progressDialog
}
