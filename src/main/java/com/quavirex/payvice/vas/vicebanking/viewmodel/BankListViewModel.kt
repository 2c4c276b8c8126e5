package com.quavirex.payvice.vas.vicebanking.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.quavirex.payvice.commons.BaseViewModel
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.SharedPreferenceUtils
import com.quavirex.payvice.vas.vicebanking.model.ViceBankingModel
import com.quavirex.payvice.vas.vicebanking.view.BankListView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class BankListViewModel(app: Context) : BaseViewModel<BankListView>() {

    private val viewJob = Job()
    /**
     * Coroutine scope that is cancelled when onCleared is called
     * The [CoroutineScope] tied to this ViewModel. This scope will be cancelled when the
     * ViewModel is cleared, i.e [onCleared] is called.
     */
    val coroutineJob = CoroutineScope(viewJob + Dispatchers.Main)

    /**
     * Read from shared preferences on first access only; later changes are not picked up.
     */
    private val terminalId by lazy {
        SharedPreferenceUtils.getTerminalId(app)
    }

    val bankListLiveData = MutableLiveData<List<ViceBankingModel.BankCode>>()


    /**
     * Parses the list cached in SecureStorage under Helper.BANK_LIST_RESPONSE and makes no network
     * call.
     */
    fun getBankList(): List<ViceBankingModel.BankCode> {
        return Gson().fromJson(SecureStorage.retrieve(Helper.BANK_LIST_RESPONSE, ""),
                ViceBankingModel.BankCodesResponse::class.java).data.bankCodes
    }


    override fun onCleared() {
        super.onCleared()
        // Cancelling the parent job stops every coroutine started in coroutineJob.
        viewJob.cancel()
    }
}
