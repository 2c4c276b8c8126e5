/*
 * Sends a commission-to-wallet transfer and reports the outcome through two LiveData streams: the
 * successful body goes to lTransferCommissionResponse and every failure goes to errorWatcher.
 * transferCommissionToWallet builds the request from the pin, the amount, the stored IMEI and the
 * location, then signs its Gson JSON. It calls the repository inside a coroutine on the Main
 * dispatcher. Failures are routed through setError or transferErrorResponseHandler. The repository
 * chain is created lazily on first use, and pending calls end when onCleared cancels the job.
 */
package com.quavirex.payvice.baseimpl.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.quavirex.payvice.activities.MyApplication
import com.quavirex.payvice.data.repository.vicebanking.DefaultViceBankingRepository
import com.quavirex.payvice.data.source.remote.vicebanking.DefaultViceBankingRemoteDataSource
import com.quavirex.payvice.network.Util
import com.quavirex.payvice.network.client.RetrofitClient
import com.quavirex.payvice.network.service.ViceBankingService
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PfmStateGenerator
import com.quavirex.payvice.util.StringUtils
import com.quavirex.payvice.vas.otherservices.WalletViewModelActions
import com.quavirex.payvice.vas.vicebanking.model.ViceBankingModel.CommissionTransferRequest
import com.quavirex.payvice.vas.vicebanking.model.ViceBankingModel.CommissionTransferResponse
import com.quavirex.payvice.vas.vicebanking.model.ViceBankingModel.CommissionTransferResponseData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import retrofit2.Response

class WalletFragmentViewModel(private val context: Context) : ViewModel(), WalletViewModelActions {
    private val error: MutableLiveData<Throwable> = MutableLiveData()
    val errorWatcher: LiveData<Throwable> get() = error
    /**
     * With a SupervisorJob, one failed launch does not cancel other launches in this scope;
     * onCleared cancels them all.
     */
    val job = SupervisorJob()
    /**
     * This member takes precedence over the ViewModel viewModelScope extension inside this class;
     * running on Main lets LiveData.value be set directly.
     */
    val viewModelScope = CoroutineScope(job + Dispatchers.Main)

    private val clientReference by lazy {
        StringUtils.getClientRef(context, "")
    }
    /**
     * The first access to defaultViceBankingRepository builds this Retrofit instance, then the
     * service, then the data source, in that order.
     */
    private val retrofitInstance by lazy { RetrofitClient.buildRetrofitRequest(true) }
    private val viceBankingService by lazy { retrofitInstance.create(ViceBankingService::class.java) }
    private val defaultViceBankingDataSource by lazy { DefaultViceBankingRemoteDataSource(viceBankingService) }
    private val defaultViceBankingRepository by lazy { DefaultViceBankingRepository(defaultViceBankingDataSource) }
    /**
     * Transfer Commission
     */
    private var transferCommissionResponse = MutableLiveData<CommissionTransferResponse>()
    val lTransferCommissionResponse: LiveData<CommissionTransferResponse>
        get() = transferCommissionResponse


    override fun transferCommissionToWallet(amount: String, pin: String) {
        val location = PfmStateGenerator.getLocation(context)
        val imei = SecureStorage.retrieve(Helper.IMEI, "")
        val payload = CommissionTransferRequest(pin, amount, imei, location)
        // The signature covers the JSON of this exact payload object, so the payload must not
        // change after this line.
        val signature = Util.signature(Gson().toJson(payload))
        val token = MyApplication.getToken()
        viewModelScope.launch {
            try {
                val response = defaultViceBankingRepository.transferCommission(payload, token, signature)
                if (response.isSuccessful) {
                    val responseBody = response.body()
                    if (responseBody != null) {
                        // Success needs the trimmed code to equal "00"; trimming characters up to
                        // space removes whitespace and control characters, so " 00\n" still
                        // succeeds, while any other code sends the body's message to errorWatcher.
                        if (responseBody.responseCode.trim { it <= ' ' } == "00") {
                            transferCommissionResponse.value = responseBody
                        } else {
                            setError(Throwable(responseBody.message))
                        }
                    } else {
                        // A 2xx response with no body is reported using the HTTP status message.
                        setError(Throwable(response.message()))
                    }
                } else {
                    transferErrorResponseHandler(response)
                }
            } catch (e: Throwable) {
                // Network and parsing exceptions thrown by the call become a user-facing Throwable
                // before being posted.
                val exception = RetrofitClient.getUserFriendlyException(e)
                setError(exception)
            }
        }
    }

    private fun transferErrorResponseHandler(response: Response<CommissionTransferResponse>) {
        val error = response.errorBody()!!
        // A fallback response carrying the HTTP status message is passed in, and the same fallback
        // is used if the call returns null, so a message is always available.
        val responseError = RetrofitClient.generateErrorResponse(error, CommissionTransferResponse(CommissionTransferResponseData(), response.message()))
                ?: CommissionTransferResponse(CommissionTransferResponseData(), response.message())

        val message = responseError.message
        setError(Throwable(message))
    }

    override fun setError(throwable: Throwable) {
        // Setting value requires the main thread; the only caller here runs on Dispatchers.Main.
        error.value = throwable
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling stops in-flight transfers, so no LiveData is updated after the ViewModel is
        // cleared.
        job.cancel()
    }

}
