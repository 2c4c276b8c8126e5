/*
 * Contract for card-withdrawal logic that publishes progress as a (show, message) pair and errors
 * as LiveData streams, and starts withdrawals either by card or by phone number and PIN.
 */
package com.quavirex.payvice.transfer

import androidx.lifecycle.LiveData
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor
import kotlin.Pair

interface DebitCardPresenter {
    fun showProgress(show: Boolean, message: String = "Processing...")
    fun onProgressUpdate(): LiveData<Pair<Boolean, String>>
    fun onError(): LiveData<Throwable?>
    fun setError(throwable: Throwable)
    fun withdrawalWithCard(amount: Int, card : Card? , processor: DebitCardProcessor)
    fun withdrawal(amount: Int, phoneNumber: String, authPin: String)
}
