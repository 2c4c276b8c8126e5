/*
 * Runs a Smile internet payment flow for a screen: account validation, loading and picking a
 * bundle, then paying by top-up or bundle subscription, with every outcome published through
 * LiveData. Each network call runs in a coroutine on the main dispatcher. It serializes its
 * request with Gson, signs that JSON with Util.signature, and sends it through a lazily built
 * chain of Retrofit, InternetService, remote data source and repository. State builds up across
 * calls in a fixed order: setProduct first, then validate, which stores the productCode and
 * account name that top-up and subscription read. getBundles and setBundleSelection supply the
 * bundle a subscription charges. Card payments run the card transaction first and call the same
 * top-up or subscribe path only when it is approved.
 */
package com.quavirex.payvice.vas.internet.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.quavirex.payvice.activities.MyApplication
import com.quavirex.payvice.base.presenter.SmileServicePresenter
import com.quavirex.payvice.commons.Service.Product
import com.quavirex.payvice.commons.ServiceResult
import com.quavirex.payvice.commons.results.SmileServiceResult
import com.quavirex.payvice.data.repository.internet.DefaultInternetRepository
import com.quavirex.payvice.data.source.local.entitiy.Beneficiary
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.data.source.remote.internet.DefaultInternetRemoteDataSource
import com.quavirex.payvice.network.Channel
import com.quavirex.payvice.network.PaymentMethod
import com.quavirex.payvice.network.Util
import com.quavirex.payvice.network.client.RetrofitClient
import com.quavirex.payvice.network.service.InternetService
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.processTransaction
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PfmStateGenerator
import com.quavirex.payvice.util.StringUtils
import com.quavirex.payvice.vas.internet.model.SmileModel.Bundle
import com.quavirex.payvice.vas.internet.model.SmileModel.SmileGetBundleResponse
import com.quavirex.payvice.vas.internet.model.SmileModel.SmileGetBundleResponseData
import com.quavirex.payvice.vas.internet.model.SmileModel.SmileGetBundlesRequest
import com.quavirex.payvice.vas.internet.model.SmileModel.SmileSubscribe
import com.quavirex.payvice.vas.internet.model.SmileModel.SmileSubscriptionData
import com.quavirex.payvice.vas.internet.model.SmileModel.SmileSuccessResponse
import com.quavirex.payvice.vas.internet.model.SmileModel.SmileTopUpRequestDetails
import com.quavirex.payvice.vas.internet.model.SmileModel.SmileValidateCustomerData
import com.quavirex.payvice.vas.internet.model.SmileModel.SmileValidateCustomerRequest
import com.quavirex.payvice.vas.internet.model.SmileModel.SmileValidateCustomerResponse
import com.quavirex.payvicegamesdk.TamsResponse
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Serves as the SmileServicePresenter for the screen. Every request and result moves through the
 * private LiveData fields below.
 */
class SmileServiceViewModel(val context: Application) : ViewModel(), SmileServicePresenter {

    private val mWalletId: String by lazy {
        SecureStorage.retrieve(Helper.TERMINAL_ID, "")
    }
    /**
     * Backs both errorWatcher and onError, so both observers see the same failures.
     */
    private val error = MutableLiveData<Throwable>()

    /**
     * A SupervisorJob keeps a failed request coroutine from cancelling the other requests in the
     * same scope.
     */
    val job: CompletableJob = SupervisorJob()
    /**
     * Dispatchers.Main lets coroutines assign LiveData.value directly. Inside this class the
     * member property takes precedence over the ViewModel extension of the same name, so every
     * launch below uses this scope, which onCleared cancels.
     */
    val viewModelScope: CoroutineScope = CoroutineScope(job + Dispatchers.Main)

    val errorWatcher: LiveData<Throwable> get() = error

    /**
     * The client reference is computed on each read, so every top-up and subscription sends its
     * own value.
     */
    private val clientReference: String
        get() = StringUtils.getClientRef(context, "")

    /**
     * The whole Retrofit, service, data source and repository chain is built on the first network
     * call, not when the ViewModel is created.
     */
    private val retrofitInstance: Retrofit by lazy {
        RetrofitClient.buildRetrofitRequest(true)
    }

    private val smileService: InternetService by lazy {
        retrofitInstance.create(InternetService::class.java)
    }

    private val internetRemoteDataSource: DefaultInternetRemoteDataSource by lazy {
        DefaultInternetRemoteDataSource(smileService)
    }

    private val defaultInternetRepository: DefaultInternetRepository by lazy {
        DefaultInternetRepository(internetRemoteDataSource)
    }


    /**
     * Set only by a successful validate. Payments read it and fall back to "" when it is absent.
     */
    private val accountName = MutableLiveData<String>()
    /**
     * Set only by a successful validate. topUp and subscribe dereference it with !!, so paying
     * before validation fails inside their try blocks.
     */
    private val productCode = MutableLiveData<String>()
    /**
     * Also serves as the cache marker for getBundles. A null value means no list has loaded yet.
     */
    private val bundles = MutableLiveData<List<Bundle>>()
    private val selectedBundle = MutableLiveData<Bundle>()
    private val product = MutableLiveData<Product>()

    /**
     * Holds a pair of (visible, message) for the progress dialog.
     */
    private val progressDialog = MutableLiveData<Pair<Boolean, String>>()
    private val paymentResponse = MutableLiveData<SmileServiceResult>()

    /**
     * Shows progress before launching. Once a response arrives the dialog is hidden, whatever
     * branch follows.
     */
    fun validate(accountId: String) {
        showProgress(true, "Validating account: $accountId")
        viewModelScope.launch {

            try {
                // type falls back to "account" when no product or no proxyCode is set. service
                // uses !!, so with no product the call throws inside the try and is reported
                // through setError.
                val request: SmileValidateCustomerRequest = SmileValidateCustomerRequest(
                    account = accountId,
                    channel = Channel.MOBILE.name,
                    type = product.value?.proxyCode ?: "account",
                    service = product.value!!.requestCode
                )
                val data = Gson().toJson(request)
                // The signature is computed over the exact Gson JSON of the request and is passed
                // with the token to the repository.
                val signature : String = Util.signature(data)

                val response: Response<SmileValidateCustomerResponse> =
                    defaultInternetRepository.smileIUCLookup(request, MyApplication.getToken(), signature)

                showProgress(false)
                if (response.isSuccessful) {
                    response.body()?.let {
                        // Trimming drops every character up to and including a space, so " 00\n"
                        // counts as success. Any other code is reported with the body's message.
                        if (it.responseCode.trim { c -> c <= ' ' } == "00") {
                            productCode.value = it.data.productCode
                            accountName.value = it.data.customerName
                        }else {
                            setError(Throwable(it.message))
                        }
                    }?: run {
                        lookUpErrorResponseHandler(response)
                    }
                } else {
                    lookUpErrorResponseHandler(response)
                }
            } catch (e: Throwable) {
                // Catches network failures and a missing product alike, and converts them with
                // getUserFriendlyException.
                showProgress(false)
                setError(RetrofitClient.getUserFriendlyException(e))
            }
        }
    }

    /**
     * Tries to parse errorBody into a validate response. If that yields null, it builds one from
     * the HTTP status message. Either way only the message reaches setError. The local name
     * shadows the error field, but setError still writes the field.
     */
    fun lookUpErrorResponseHandler(response : Response<SmileValidateCustomerResponse>){

        val error = RetrofitClient.generateErrorResponse(
            response.errorBody(),
            SmileValidateCustomerResponse(message = response.message(), data = SmileValidateCustomerData())
        ) ?: SmileValidateCustomerResponse(message = response.message(), data = SmileValidateCustomerData())
        setError(Throwable(error.message))
    }


    override fun onValidateAccount(): LiveData<String> {
        return accountName
    }

    /**
     * Always returns the same LiveData. Once any list is stored, later calls return it with no
     * request, whatever accountId they pass. After a failure the value stays null, so the next
     * call tries again.
     */
    fun getBundles(accountId: String): LiveData<List<Bundle>> {
        // Bundles are fetched only while none have been loaded yet
        if (bundles.value == null) {
            viewModelScope.launch {
                // The request is built inside the try, so a missing product is reported through
                // setError.
                try {
                // The arguments are positional, so their order must match the
                // SmileGetBundlesRequest constructor. With no product set, the !! throws inside
                // the try.
                val request = SmileGetBundlesRequest(
                    product.value!!.requestCode, Channel.MOBILE.name, accountId,
                    product.value!!.proxyCode
                )
                val data = Gson().toJson(request)
                val signature : String = Util.signature(data)
                    val response: Response<SmileGetBundleResponse> =
                        defaultInternetRepository.fetchSmileBundle(request, MyApplication.getToken(), signature)
                    if (response.isSuccessful) {
                        response.body()?.let {
                            if (it.responseCode.trim { c -> c <= ' ' } == "00") {
                                bundles.value = it.data.bundles
                            }else {
                                setError(Throwable(it.message))
                            }
                        }?: run {
                            bundleErrorResponseHandler(response)
                        }
                    }else {
                        bundleErrorResponseHandler(response)
                    }
                } catch (e: Throwable) {
                    setError(RetrofitClient.getUserFriendlyException(e))
                }

            }
        }
        return bundles
    }

    /**
     * Follows the same parse-or-fallback pattern as the lookup handler. It also hides the progress
     * dialog, even though getBundles never shows it.
     */
    fun bundleErrorResponseHandler(response : Response<SmileGetBundleResponse>) {

        val errResponse = RetrofitClient.generateErrorResponse(
            response.errorBody(),
            SmileGetBundleResponse(message = response.message(), data = SmileGetBundleResponseData())
        ) ?: SmileGetBundleResponse(message = response.message(), data = SmileGetBundleResponseData())
        showProgress(false)

        setError(Throwable(errResponse.message))
    }

    override fun setBundleSelection(which: Int) {
        // Runs outside any coroutine. If no list is loaded, the selection becomes null. An index
        // past the end, such as 2 for a two-item list, throws to the caller.
        selectedBundle.value = bundles.value?.get(which)
    }

    override fun observeSelectedBundle(): LiveData<Bundle> {
        return selectedBundle
    }

    /**
     * Requires a product and a productCode from validate. The amount is sent as a string, for
     * example 500 becomes "500".
     */
    fun topUp(
        accountId: String,
        encryptedPin: String,
        amount: Int,
        phone: String,
        paymentMethod: PaymentMethod
    ) {
        showProgress(true, "Topping up $accountId...")
        viewModelScope.launch {
            // A product must be set and validate must have stored a productCode before this runs.
            // The request is built inside the try, so missing state is reported through setError.
            try {
            // clientReference is read again here, so each top-up carries a fresh value. The imei
            // falls back to "" when none is stored.
            val request = SmileTopUpRequestDetails(
                pin = encryptedPin,
                phone = phone,
                amount = amount.toString(),
                service = product.value!!.requestCode,
                productCode = productCode.value!!,
                paymentMethod = paymentMethod.paymentMethod,
                clientReference = clientReference,
                locationData = PfmStateGenerator.getLocation(context),
                type = "topup",
                imei = SecureStorage.retrieve(Helper.IMEI, "")
            )
            val data = Gson().toJson(request)
            val signature : String = Util.signature(data)
                val response =
                    defaultInternetRepository.smileTopUp(smileTopUpRequestDetails = request, token = MyApplication.getToken(), signature = signature)


                // The beneficiary and result data are built after the response arrives. They are
                // passed to both the success path and the error handler.
                val beneficiary = Beneficiary(
                    accountId,
                    accountName.value ?: "",
                    product.value?.name ?: ""
                )
                val resultData = ServiceResult.Data(beneficiary, amount)
                // These summary keys are written only once a response exists. "currentApproval"
                // starts as "Declined" and is overwritten only on a "00" reply. An exception
                // thrown before this point leaves the previous values in place.
                SecureStorage.store("currentservice", "Smile")
                SecureStorage.store("currentAmount", resultData.amount.toString())
                SecureStorage.store("currentPhone", resultData.beneficiary.data)
                SecureStorage.store("currentProduct", beneficiary.assignedProduct)
                SecureStorage.store("currentApproval", "Declined")

                if (response.isSuccessful) {
                    showProgress(false)
                    response.body()?.let {
                        // Approval stores the reply's message and reference, then publishes the
                        // result with a null second argument.
                        if (it.responseCode.trim { c -> c <= ' ' } == "00") {
                            SecureStorage.store("currentApproval", "Approved")
                            SecureStorage.store("currentReason", it.data.message)
                            SecureStorage.store("currentRef", it.data.reference)
                            paymentResponse.value = SmileServiceResult(resultData, null, it)
                        }else {
                            // A non-"00" body goes to the shared handler, which reads that body
                            // rather than errorBody.
                            paymentErrorResponseHandler(response, resultData)
                        }
                    }?:run {

                        paymentErrorResponseHandler(response, resultData)
                    }
                }else {
                    showProgress(false)
                    paymentErrorResponseHandler(response, resultData)

                }



            } catch (e: Throwable) {
                showProgress(false)
                setError(RetrofitClient.getUserFriendlyException(e))
            }

        }
    }



    /**
     * Picks the reply to report in this order: the response body if present, then the parsed
     * errorBody, then an object built from the HTTP message. Both built fallbacks carry non-null
     * data.
     */
    fun paymentErrorResponseHandler(response : Response<SmileSuccessResponse>, data :  ServiceResult.Data){
        val error = response.body() ?: RetrofitClient.generateErrorResponse(
            response.errorBody(),
            SmileSuccessResponse(message = response.message(), data = SmileSubscriptionData())
        ) ?: SmileSuccessResponse(message = response.message(), data = SmileSubscriptionData())

        showProgress(false)

        // When data is present, a declined payment is still published as a payment result, with
        // "currentApproval" left at "Declined". setError is reached only when the chosen reply has
        // null data.
        if (error.data!=null){
            paymentResponse.value = SmileServiceResult(data, null, error)
            SecureStorage.store("currentReason", error.data.message)
            SecureStorage.store("currentRef", error.data.reference)

        }else {
            setError(Throwable(error.message))
        }
    }

    override fun topUpWithCard(
        accountId: String,
        amount: Int,
        card: Card?,
        cardProcessor: DebitCardProcessor,
        phone: String,
        paymentMethod: PaymentMethod
    ) {
        // processTransaction charges the card first. Only an APPROVED status triggers topUp, which
        // sends the card processor's userPin as the encrypted pin. Other statuses report the
        // response message, and stream errors go to setError unconverted.
        processTransaction(cardProcessor, amount, card)
            .subscribe({ response ->
                response?.run {
                    if (result == TamsResponse.Status.APPROVED) {
                        topUp(accountId, cardProcessor.userPin, amount, phone, paymentMethod)
                    } else {
                        setError(RuntimeException(message))
                    }
                }
            }, { setError(it) })
    }

    /**
     * Requires a selected bundle, a product and a productCode. The !! checks run inside the try,
     * so a missing value surfaces through setError.
     */
    fun subscribe(
        accountId: String,
        encryptedPin: String,
        paymentMethod: PaymentMethod,
        phone: String
    ) {
        showProgress(true, "Subscribing to ${selectedBundle.value?.name}")
        viewModelScope.launch {
            try {
                // Sends the bundle code as a string and no imei, unlike topUp.
                val request = SmileSubscribe(
                    pin = encryptedPin,
                    phone = phone,
                    code = selectedBundle.value!!.code.toString(),
                    service = product.value!!.requestCode,
                    type = "subscription",
                    productCode = productCode.value!!,
                    paymentMethod = paymentMethod.paymentMethod,
                    clientReference = clientReference,
                    locationData = PfmStateGenerator.getLocation(context)
                )
                val data =  Gson().toJson(request)
                val signature : String = Util.signature(data)
                val response = defaultInternetRepository.smileSubscription(request, MyApplication.getToken(), signature)
                val beneficiary = Beneficiary(
                    accountId,
                    accountName.value ?: "",
                    product.value?.name ?: ""
                )
                // The recorded amount is the selected bundle's price, or 0 when no bundle is
                // selected.
                val resultData =
                    ServiceResult.Data(beneficiary, selectedBundle.value?.price ?: 0)
                SecureStorage.store("currentservice", "Smile")
                SecureStorage.store("currentAmount", resultData.amount.toString())
                SecureStorage.store("currentPhone", resultData.beneficiary.data)
                SecureStorage.store("currentProduct", beneficiary.assignedProduct)
                SecureStorage.store("currentApproval", "Declined")
                if (response.isSuccessful) {
                    showProgress(false)
                    response.body()?.let {
                        if (it.responseCode.trim { c -> c <= ' ' } == "00") {
                            SecureStorage.store("currentApproval", "Approved")
                            SecureStorage.store("currentReason", it.data.message)
                            SecureStorage.store("currentRef", it.data.reference)
                            paymentResponse.value = SmileServiceResult(resultData, null, it)
                        } else {
                            paymentErrorResponseHandler(response, resultData)
                        }
                    }?:run{
                        paymentErrorResponseHandler(response, resultData)
                    }
                }else {
                    showProgress(false)
                    paymentErrorResponseHandler(response, resultData)

                }
            } catch (e: Throwable) {
                showProgress(false)
                setError(RetrofitClient.getUserFriendlyException(e))
            }
        }
    }

    override fun subscribeWithCard(
        accountId: String,
        card: Card?,
        cardProcessor: DebitCardProcessor,
        phone: String,
        paymentMethod: PaymentMethod
    ) {
        // selectedBundle is dereferenced outside any try, so calling this with no selection throws
        // to the caller. The card is charged the bundle price before subscribe runs.
        processTransaction(cardProcessor, selectedBundle.value!!.price, card)
            .subscribe({ response ->
                response?.run {
                    if (result == TamsResponse.Status.APPROVED) {
                        subscribe(accountId, cardProcessor.userPin, paymentMethod, phone)
                    } else {
                        setError(RuntimeException(message))
                    }
                }
            }, { setError(it) })
    }

    override fun observePaymentResponse(): LiveData<SmileServiceResult> {
        return paymentResponse
    }

    override fun setProduct(product: Product) {
        this.product.value = product
    }

    override fun onSetProduct(): LiveData<Product> {
        return product
    }


    /**
     * Writes with value, so callers must be on the main thread. The coroutines here run on
     * Dispatchers.Main.
     */
    override fun setError(throwable: Throwable) {
        this.error.value = throwable
    }

    override fun onError(): LiveData<Throwable> {
        return error
    }

    /**
     * Uses postValue, so it can be called from any thread. If several posts arrive before the main
     * thread runs, observers receive only the latest pair.
     */
    override fun showProgress(show: Boolean, message: String) {
        progressDialog.postValue(Pair(show, message))
    }

    override fun onProgressUpdate(): LiveData<Pair<Boolean, String>> {
        return progressDialog
    }


    /**
     * Cancelling the scope stops in-flight requests, and their results are never published.
     */
    override fun onCleared() {
        viewModelScope.cancel()
    }
}
