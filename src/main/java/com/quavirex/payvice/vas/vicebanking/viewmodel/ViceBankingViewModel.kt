/*
 * Runs withdrawal and transfer account lookups and transfer payments against a remote service, and
 * publishes each result through LiveData. Each action builds a request model, signs its Gson JSON
 * with Util.signature, takes a token from MyApplication and calls the lazily built repository in a
 * coroutine on the main dispatcher. A successful response with a body goes to the matching
 * LiveData. Failed responses, empty bodies and thrown exceptions go to error handling instead.
 * Lookup failures reach errorWatcher, while transfer payment failures are posted to
 * lTransferPaymentResponse. All pending work is cancelled in onCleared.
 */
package com.quavirex.payvice.vas.vicebanking.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.quavirex.payvice.activities.MyApplication
import com.quavirex.payvice.data.repository.vicebanking.DefaultViceBankingRepository
import com.quavirex.payvice.data.source.remote.vicebanking.DefaultViceBankingRemoteDataSource
import com.quavirex.payvice.network.Channel
import com.quavirex.payvice.network.Util
import com.quavirex.payvice.network.client.RetrofitClient
import com.quavirex.payvice.network.service.ViceBankingService
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PfmStateGenerator
import com.quavirex.payvice.util.StringUtils
import com.quavirex.payvice.vas.vicebanking.model.ViceBankingModel

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import retrofit2.Response
import retrofit2.Retrofit

class ViceBankingViewModel(private val context: Context) : ViewModel(), ViceBankingActions {

    /**
     * Computed once on first access and then reused as the password field of every transfer
     * payment request.
     */
    private val clientReference by lazy { StringUtils.getClientRef(context, "") }

    /**
     * The lazy chain from here to the repository is built in dependency order on the first network
     * call, so creating the view model opens no client.
     */
    private val retrofitInstance: Retrofit by lazy { RetrofitClient.buildRetrofitRequest(true) }

    private val viceBankingService by lazy { retrofitInstance.create(ViceBankingService::class.java) }

    private val defaultViceBankingDataSource by lazy { DefaultViceBankingRemoteDataSource(viceBankingService) }

    private val defaultViceBankingRepository by lazy { DefaultViceBankingRepository(defaultViceBankingDataSource) }

    /**
     * Private mutable holders, exposed below only as read-only LiveData so that observers cannot
     * post values themselves.
     */
    private var transferValidationResponse = MutableLiveData<ViceBankingModel.TransferValidationResponse>()

    private var transferPaymentResponse = MutableLiveData<ViceBankingModel.TransferPaymentResponse>()

    private var withdrawalValidationResponse = MutableLiveData<ViceBankingModel.WithdrawalValidationResponse>()

    private var withdrawalPaymentResponse = MutableLiveData<ViceBankingModel.WithdrawalPaymentResponse>()

    /**
     * Holds the latest throwable. It is written by the lookup error handlers and by caught
     * exceptions, but never by transfer payment HTTP failures.
     */
    private val error = MutableLiveData<Throwable>()

    val lTransferValidationResponse: LiveData<ViceBankingModel.TransferValidationResponse>
        get() = transferValidationResponse

    val lTransferPaymentResponse: LiveData<ViceBankingModel.TransferPaymentResponse>
        get() = transferPaymentResponse

    val lWithdrawalValidationResponse: LiveData<ViceBankingModel.WithdrawalValidationResponse>
        get() = withdrawalValidationResponse

    val lWithdrawalPaymentResponse: LiveData<ViceBankingModel.WithdrawalPaymentResponse>
        get() = withdrawalPaymentResponse

    val errorWatcher: LiveData<Throwable> get() = error


    override fun validateAccountForWithdrawal(amount: String, service: String) {
        val withdrawalLookUp = ViceBankingModel.WithdrawalValidationRequest(
                amount, Channel.MOBILE.name, service)

        // The signature is computed from a Gson serialization of the same object the repository
        // receives, so every field of the request model feeds into it.
        val hash = Util.signature(Gson().toJson(withdrawalLookUp))
        val token = MyApplication.getToken()

        viewModelScope.launch {
            try {
                val response = defaultViceBankingRepository.withdrawalLookUp(
                    withdrawalLookUp,
                    token,
                    hash
                )
                if (response.isSuccessful) {
                    // apply returns its non-null receiver, so the elvis branch runs only when a
                    // successful response has no body. An empty 204 reply, for example, is treated
                    // as an error.
                    response.body()?.apply {
                        withdrawalValidationResponse.value = this
                    } ?: withdrawalLookUpErrorResponseHandler(response)
                } else {
                    withdrawalLookUpErrorResponseHandler(response)

                }
            } catch (throwable: Throwable) {
                // Any throwable from the call, such as an I/O failure, is mapped to a user-facing
                // exception rather than escaping the coroutine.
                val userFriendlyException = RetrofitClient.getUserFriendlyException(throwable)
                setError(userFriendlyException)
            }
        }

    }

    /**
     * The handler builds a default response from the HTTP status message and passes it when
     * parsing the error body. If that returns null, it falls back to an identical default. Only
     * the resulting message reaches errorWatcher, as a new Throwable.
     */
    fun withdrawalLookUpErrorResponseHandler(response: Response<ViceBankingModel.WithdrawalValidationResponse>) {
        val errorBody = response.errorBody()
        var errorResponse = RetrofitClient.generateErrorResponse(errorBody, ViceBankingModel.WithdrawalValidationResponse(ViceBankingModel.WithdrawalLookupData(),response.message()))
                ?: ViceBankingModel.WithdrawalValidationResponse(ViceBankingModel.WithdrawalLookupData(), response.message())
        setError(Throwable(errorResponse.message))
    }

    override fun validateAccountForTransfer(account: String, amount: String, bankcode: String, service: String) {
        val transferLookUp = ViceBankingModel.TransferValidationRequest(
                account, amount, bankcode, Channel.MOBILE.name, service)

        val hash = Util.signature(Gson().toJson(transferLookUp))
        val token = MyApplication.getToken()
        viewModelScope.launch {
            try {
                val response = defaultViceBankingRepository.transferLookUp(
                    transferLookUp,
                    token,
                    hash
                )
                if (response.isSuccessful) {
                    response.body()?.apply {
                        transferValidationResponse.value = this
                    } ?: lookUpErrorResponseHandler(response)
                } else {
                    lookUpErrorResponseHandler(response)

                }
            } catch (throwable: Throwable) {
                val userFriendlyException = RetrofitClient.getUserFriendlyException(throwable)
                setError(userFriendlyException)
            }
        }
    }

    /**
     * Mirrors the withdrawal handler for transfer lookups. Only the message of the parsed or
     * default model is forwarded to errorWatcher.
     */
    fun lookUpErrorResponseHandler(response: Response<ViceBankingModel.TransferValidationResponse>) {
        val errorBody = response.errorBody()
        var errorResponse = RetrofitClient.generateErrorResponse(errorBody, (ViceBankingModel.TransferValidationResponse(ViceBankingModel.TransferLookupData(), response.message())))
                ?: ViceBankingModel.TransferValidationResponse(ViceBankingModel.TransferLookupData(), response.message())
        setError(Throwable(errorResponse.message))

    }

    /**
     * Unlike the lookups, this method builds the request inside the try block, so a failure while
     * reading location or storage is also reported through errorWatcher.
     */
    fun doTransfer(
            phone: String,
            pin: String,
            productCode: String,
            service: String,
            narration: String,
            paymentMethod: String
    ) {
        viewModelScope.launch {
            try {
                val channel = Channel.MOBILE.name
                val password = clientReference
                val location = PfmStateGenerator.getLocation(context)
                // When no IMEI has been stored, the request carries an empty string.
                val imei = SecureStorage.retrieve(Helper.IMEI, "")
                val transferRequest = ViceBankingModel.TransferPaymentRequest(
                    password,
                    phone,
                    narration,
                    paymentMethod,
                    pin,
                    productCode,
                    channel,
                    imei,
                    location,
                        service
                )
                // The hash is taken only after every field is set. Changing the request after this
                // line would send a payload that no longer matches the signature.
                val hash = Util.signature(Gson().toJson(transferRequest))
                val token = MyApplication.getToken()

                val response = defaultViceBankingRepository.transferPayment(
                    transferRequest,
                    token,
                    hash
                )
                if (response.isSuccessful) {
                    response.body()?.apply {
                        transferPaymentResponse.value = this
                    } ?: transferErrorResponseHandler(response)
                } else {
                    transferErrorResponseHandler(response)
                }
            } catch (throwable: Throwable) {
                val userFriendlyException = RetrofitClient.getUserFriendlyException(throwable)
                setError(userFriendlyException)
            }
        }
    }


    /**
     * The error model is posted to the same LiveData as a successful payment, so observers must
     * tell failure from success by its contents. errorWatcher is not updated here.
     */
    fun transferErrorResponseHandler(response: Response<ViceBankingModel.TransferPaymentResponse>) {
        val errorBody = response.errorBody()
        var errorResponse = RetrofitClient.generateErrorResponse<ViceBankingModel.TransferPaymentResponse>(errorBody, ViceBankingModel.TransferPaymentResponse(ViceBankingModel.TransferSuccessData(), response.message()))?:
                ViceBankingModel.TransferPaymentResponse(ViceBankingModel.TransferSuccessData(), response.message())

        transferPaymentResponse.value = errorResponse
    }


    /**
     * Assigning value directly requires the main thread. The callers run on the Dispatchers.Main
     * scope, which meets this requirement.
     */
    override fun setError(throwable: Throwable) {
        error.value = throwable
    }

    /**
     * With a SupervisorJob, a failing child coroutine does not cancel other requests running in
     * the same scope.
     */
    val job: CompletableJob = SupervisorJob()
    /**
     * Within this class, this property takes precedence over the lifecycle library's
     * viewModelScope extension. Its main dispatcher makes the LiveData value assignments in the
     * launch blocks legal.
     */
    val viewModelScope: CoroutineScope = CoroutineScope(job + Dispatchers.Main)

    override fun onCleared() {
        // Cancels in-flight requests so that no results are posted after clearing. Any later
        // launch on this cancelled scope does not run.
        viewModelScope.cancel()
    }
}
