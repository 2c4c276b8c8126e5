/*
 * Fetches an account's transaction history and the details of a single transaction from the remote
 * service, and hands each result back as LiveData. Each public call turns its request body into
 * JSON with Gson and signs that JSON with Util.signature. It then passes the body, the token from
 * MyApplication and the signature through a lazily built chain: Retrofit client, HistoryService,
 * remote data source, repository. Each call gets its own LiveData, which receives either the
 * response or null; the coroutines run on a private scope that onCleared cancels.
 */
package com.quavirex.payvice.account.history.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.quavirex.payvice.account.history.model.TransactionDetailsResponse
import com.quavirex.payvice.account.history.model.TransactionHistoryModel
import com.quavirex.payvice.activities.MyApplication
import com.quavirex.payvice.data.repository.account.history.DefaultHistoryRepository
import com.quavirex.payvice.data.source.remote.account.history.DefaultHistoryRemoteDataSource
import com.quavirex.payvice.network.Util
import com.quavirex.payvice.network.client.RetrofitClient
import com.quavirex.payvice.network.service.HistoryService
import com.quavirex.payvice.util.StringUtils

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class HistoryViewModel(context: Context) : ViewModel() {
    private val disposables = CompositeDisposable()
    /**
     * A SupervisorJob keeps one failing request from cancelling other requests launched on this
     * scope.
     */
    val job: CompletableJob = SupervisorJob()
    /**
     * This property hides the AndroidX viewModelScope extension, so only onCleared below cancels
     * it; Dispatchers.Main lets the coroutines assign LiveData.value directly.
     */
    val viewModelScope = CoroutineScope(job + Dispatchers.Main)
    private val clientReference by lazy {
        StringUtils.getClientRef(context, "")
    }
    /**
     * The Retrofit instance is built on the first request, not when the ViewModel is created, and
     * both calls then reuse it.
     */
    private val retrofitInstance by lazy {
        RetrofitClient.buildRetrofitTransactionHistoryRequest(true)
    }

    private val historyService by lazy {
        retrofitInstance.create(HistoryService::class.java)
    }
    private val defaultHistoryRemoteDataSource by lazy {
        DefaultHistoryRemoteDataSource(historyService)
    }
    private val defaultInternetRepository by lazy {
        DefaultHistoryRepository(defaultHistoryRemoteDataSource)
    }

    fun getTransactionHistory(historyTransactionBody: TransactionHistoryModel.HistoryRequestBody) : LiveData<TransactionHistoryModel.HistoryTransactionResponse> {
        val data = MutableLiveData<TransactionHistoryModel.HistoryTransactionResponse>()
        // The LiveData is returned at once and gets a value only when the coroutine finishes; each
        // call makes a new LiveData, so a repeated request needs a new observer.
        viewModelScope.launch {
            kotlin.runCatching {
                // The signature is computed over Gson's JSON of the request object.
                val encodedText =
                    Util.signature(Gson().toJson(historyTransactionBody))

                val token = MyApplication.getToken()
                val response = defaultInternetRepository.getAccountHistory(historyTransactionBody, token, encodedText)
                if (response.isSuccessful) {
                    val body = response.body()
                    // A non-1 status, an empty body, an HTTP error or an exception post null, so
                    // the screen stops its spinners and shows its offline branch.
                    data.value = if (body != null && body.data.status == 1) body else null
                } else data.value = null
            }.onFailure {
                // Exceptions from signing, reading the token or the network call are logged and
                // become null, the same result as a rejected response.
                it.printStackTrace()
                data.value = null
            }
        }
        return data
    }

    fun getHistoryDetails(historyTransactionBody: TransactionHistoryModel.TransactionDetailsBody) : LiveData<TransactionDetailsResponse> {
        val data = MutableLiveData<TransactionDetailsResponse>()
        viewModelScope.launch {
            kotlin.runCatching {
                val encodedText =
                    Util.signature(Gson().toJson(historyTransactionBody))

                val token = MyApplication.getToken()
                val response = defaultInternetRepository.getTransactionDetails(historyTransactionBody, token, encodedText)
                if (response.isSuccessful) {
                    val body = response.body()
                    // The status here is read from the top level of the body, whereas the history
                    // response keeps its status under data.
                    data.value = if (body != null && body.status == 1) body else null
                } else data.value = null
            }.onFailure {
                it.printStackTrace()
                data.value = null
            }
        }
        return data
    }

    override fun onCleared() {
        // Cancels in-flight requests so they cannot post to LiveData after the owner has gone.
        viewModelScope.cancel()
    }
}
