/*
 * Fetches the wallet commission balance and publishes the outcome through two LiveData streams.
 * The Retrofit client, BalanceService, remote data source and repository are built lazily in that
 * chain on the first request and reused afterwards. getWalletBalanceCommission runs on its own
 * main-dispatcher scope, signs the request and sends it with the app token, and posts either the
 * response or an error message. onCleared cancels that scope.
 */
package com.quavirex.payvice.account.balance.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.quavirex.payvice.account.balance.model.BalanceModel
import com.quavirex.payvice.activities.MyApplication
import com.quavirex.payvice.data.repository.account.balance.DefaultBalanceRepository
import com.quavirex.payvice.data.source.remote.account.balance.DefaultBalanceRemoteDataSource
import com.quavirex.payvice.network.Util
import com.quavirex.payvice.network.client.RetrofitClient
import com.quavirex.payvice.network.service.BalanceService
import com.quavirex.payvice.util.StringUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class BalanceViewModel(context: Context) : ViewModel() {

    /**
     * With a SupervisorJob, one failed launch does not cancel the scope, so later requests can
     * still run.
     */
    val job = SupervisorJob()
    /**
     * This scope shadows the androidx viewModelScope extension and is not cancelled automatically,
     * so onCleared must cancel it.
     */
    val viewModelScope = CoroutineScope(job + Dispatchers.Main)

    private val clientReference by lazy { StringUtils.getClientRef(context, "") }
    private var errorResponse = MutableLiveData<String>()

    val errorWatcher: LiveData<String> get() = errorResponse

    var _balanceResponse = MutableLiveData<BalanceModel.AccountStatementResponse>()
    val balanceResponse: LiveData<BalanceModel.AccountStatementResponse> get() = _balanceResponse


    private val retrofitInstance by lazy {
        RetrofitClient.buildRetrofitRequest(true)
    }

    private val balanceService by lazy { retrofitInstance.create(BalanceService::class.java) }

    private val defaultBalanceHistoryRemoteDataSource by lazy {
        DefaultBalanceRemoteDataSource(balanceService)
    }

    private val defaultBalanceRepository by lazy {
        DefaultBalanceRepository(defaultBalanceHistoryRemoteDataSource)
    }


    fun getWalletBalanceCommission(balanceRequestBody: BalanceModel.AccountStatementRequestBody) {
        viewModelScope.launch {
            // Any failure, including while handling the response, is logged and posted to error observers
            runCatching {
                // The same request goes out both as an object and as its Gson JSON passed through
                // Util.signature, so renaming its fields changes the signature.
                val signature = Util.signature(Gson().toJson(balanceRequestBody))
                val token = MyApplication.getToken()
                val result = defaultBalanceRepository.getWalletCommissionsBalance(
                    balanceRequestBody,
                    token,
                    signature
                )

                // An HTTP failure takes the error-body branch. A success with an empty body posts
                // "" as the error.
                if (result.isSuccessful) {
                    val response = result.body()
                    if (response != null) {
                        // Only a trimmed code of "00" reaches balanceResponse. Any other code
                        // posts nothing to either stream.
                        when (response.responseCode.trim()) {
                            "00" -> _balanceResponse.value = response
                        }
                    } else errorResponse.value = ""
                } else errorResponse.value = runCatching {
                    // The error body is parsed as the same response type. A null body, a parse
                    // failure or a null message all post "".
                    Gson().fromJson(
                        result.errorBody()?.string(),
                        BalanceModel.AccountStatementResponse::class.java
                    )?.message
                }.getOrNull() ?: ""
            }
                .onFailure {
                    it.printStackTrace()
                    errorResponse.value = it.message ?: ""
                }
        }
    }


    override fun onCleared() {
        // Cancels any request still in flight so it cannot post to LiveData after the ViewModel is
        // cleared.
        viewModelScope.cancel()
    }
}
