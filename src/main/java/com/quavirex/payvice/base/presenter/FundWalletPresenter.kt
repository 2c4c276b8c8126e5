/*
 * Sets out wallet funding by card: fund takes an amount, a nullable Card and a DebitCardProcessor,
 * and the outcome comes back through onFundResponse as a ServiceResult, alongside progress and
 * error streams.
 */
package com.quavirex.payvice.base.presenter

import androidx.lifecycle.LiveData
import com.quavirex.payvice.commons.ServiceResult
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor
import kotlin.Pair

interface FundWalletPresenter {
    fun showProgress(show :Boolean, message: String = "Processing...")
    fun onFundResponse():LiveData<ServiceResult>
    fun fund(amount:Int, card: Card?, processor: DebitCardProcessor)
    fun onProgressUpdate() : LiveData<Pair<Boolean, String>>
    fun onError(): LiveData<Throwable>

    fun setError(throwable: Throwable)
}
