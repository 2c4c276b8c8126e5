/*
 * Runs the toll-payment flow for a smart card: it looks up the card account, then sends a signed
 * payment, and can run a debit-card transaction first. validateSmartCardCode signs a lookup
 * request and sends it through the lazily built repository chain, then publishes the response, the
 * status message and the customer name. subscribe needs that stored lookup response because it
 * takes productCode from it. It signs and posts the payment and records approval details in
 * SecureStorage. subscribeWithCard calls subscribe only after the card transaction is approved,
 * and every failure path reaches the error LiveData.
 */
package com.quavirex.payvice.vas.lcc.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.quavirex.payvice.activities.MyApplication
import com.quavirex.payvice.commons.Service
import com.quavirex.payvice.data.repository.lcc.DefaultLccRepository
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.data.source.remote.lcc.DefaultLCCRemoteDataSource
import com.quavirex.payvice.network.Channel
import com.quavirex.payvice.network.Util
import com.quavirex.payvice.network.client.RetrofitClient
import com.quavirex.payvice.network.service.LCCService
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PfmStateGenerator
import com.quavirex.payvice.util.StringUtils
import com.quavirex.payvice.util.processTransaction
import com.quavirex.payvice.vas.lcc.interactor.LCCInteractor
import com.quavirex.payvice.vas.lcc.interactor.LCCInteractor.TOLLFAREProduct
import com.quavirex.payvice.vas.lcc.models.LCCModel.LCCAccountValidation
import com.quavirex.payvice.vas.lcc.models.LCCModel.LCCPaymentResponse
import com.quavirex.payvice.vas.lcc.models.LCCModel.LccLookupData
import com.quavirex.payvice.vas.lcc.models.LCCModel.LccPaymentData
import com.quavirex.payvice.vas.lcc.models.LCCModel.LccPaymentRequest
import com.quavirex.payvice.vas.lcc.models.LCCModel.LccValidationResponse
import com.quavirex.payvice.vas.lcc.presenter.ViewModelActions
import com.quavirex.payvicegamesdk.TamsResponse
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import retrofit2.Response
import retrofit2.Retrofit

class LCCViewModel(private val context: Application) : ViewModel(), ViewModelActions {

    /**
     * A SupervisorJob keeps one failed lookup or payment coroutine from cancelling the others in
     * the same scope. Because this is a member property, it takes precedence over the androidx
     * viewModelScope extension inside this class.
     */
    val job: CompletableJob = SupervisorJob()

    /**
     * The Main dispatcher lets the coroutines below assign LiveData.value directly, since setValue
     * must run on the main thread.
     */
    val viewModelScope = CoroutineScope(job + Dispatchers.Main)

    /**
     * Computed anew on each read, so every payment from this instance sends its own clientRef.
     */
    private val clientReference
        get() = StringUtils.getClientRef(context, "")

    /**
     * Retrofit, the service, the data source and the repository are each built on first use, in
     * that order, when the first lookup or payment reaches defaultLccRepository.
     */
    private val retrofitInstance: Retrofit by lazy { RetrofitClient.buildRetrofitRequest(true) }

    private val lccService: LCCService by lazy {
        retrofitInstance.create(LCCService::class.java)
    }

    private val defaultLccRemoteDataSource: DefaultLCCRemoteDataSource by lazy { DefaultLCCRemoteDataSource(lccService) }

    private val defaultLccRepository: DefaultLccRepository by lazy { DefaultLccRepository(defaultLccRemoteDataSource) }

    /**
     * This is set only when a lookup returns response code "00", and subscribe reads its
     * productCode. Until then it is null, and payments are refused.
     */
    private var lookUpResponse: MutableLiveData<LccValidationResponse> = MutableLiveData()

    val lLookUpResponse: LiveData<LccValidationResponse>
        get() = lookUpResponse

    /**
     * Holds the formatted customer-name block that validateSmartCardCode builds, not a boolean
     * result.
     */
    private val mAccountValidation = MutableLiveData<String>()

    val lAccountValidation: LiveData<String> = mAccountValidation

    private val mSatatusMessage = MutableLiveData<String>()

    val lSatatusMessage: LiveData<String> = mSatatusMessage

    private val progressDialog = MutableLiveData<Pair<Boolean, String>>()

    val progressDialogLiveData: LiveData<Pair<Boolean, String>> = progressDialog

    /**
     * Carries approved payments and also error responses whose data is non-null, so observers must
     * check responseCode themselves.
     */
    private val paymentResponse = MutableLiveData<LCCPaymentResponse>()

    val paymentResponseLiveData: LiveData<LCCPaymentResponse> = paymentResponse

    private val error = MutableLiveData<Throwable>()

    val errorWatcher: LiveData<Throwable> = error


    private val product = MutableLiveData<LCCInteractor.TOLLFAREProduct>()

    val productLiveData: LiveData<LCCInteractor.TOLLFAREProduct> = product

    private val validated = MutableLiveData<Boolean>()

    val isAccountValidated: LiveData<Boolean> = validated

    /**
     * Each subscribeWithCard call replaces this, and onCleared disposes it.
     */
    private var cardDisposable: Disposable? = null

    /**
     * Only the name "Lcc Toll" selects a product. Any other name leaves the current product
     * unchanged.
     */
    override fun setService(service: Service) {
        when (service.name) {
            "Lcc Toll" -> setProduct(TOLLFAREProduct.LCC)
        }
    }

    override fun setSmartCardIsValidated(isValidated: Boolean) {
        validated.value = isValidated
    }

    override fun setProduct(product: TOLLFAREProduct) {
        this.product.value = product
    }


    override fun setError(throwable: Throwable) {
        this.error.value = throwable
    }


    /**
     * The lookup ends in one of three error paths, all handled by lookUpErrorResponseHandler: HTTP
     * failure, a null body, or a response code other than "00". A thrown exception, such as a
     * network failure, is turned into a user-friendly error instead.
     */
    override fun validateSmartCardCode(smartCardCode: String) {

        viewModelScope.launch {
            try {

                val connValObj = LCCAccountValidation(
                        account = smartCardCode,
                        channel = Channel.MOBILE.name)

                // The signature of the same request object is sent along with the object
                // itself.
                val signature = Util.signature(Gson().toJson(connValObj))
                val token = MyApplication.getToken()

                val response = defaultLccRepository.lccLookUp(connValObj, token, signature)

                if (response.isSuccessful) {

                    val lookResponse = response.body()

                    lookResponse?.let {

                        // "00" is the success response code
                        if (it.responseCode.trim() == "00") {
                            lookUpResponse.value = lookResponse
                            mSatatusMessage.value = lookResponse.data.message

                            // The name lines start after a leading line break and a "Customer
                            // Name" heading. The first and last names are joined by two spaces.
                            val fullName = "  \n Customer Name \n \n ${lookResponse.data.firstName}  ${lookResponse.data.lastName}"

                            mAccountValidation.value = fullName


                        } else {
                            lookUpErrorResponseHandler(response)
                        }

                    } ?: run {
                        lookUpErrorResponseHandler(response)
                    }

                } else {
                    lookUpErrorResponseHandler(response)
                }


            } catch (t: Throwable) {
                setError(RetrofitClient.getUserFriendlyException(t))
            }

        }

    }


    /**
     * The error is resolved in this order: the parsed error body, then the success body (the
     * non-"00" case), then a new response holding only the HTTP message. Only its message reaches
     * the error LiveData.
     */
    fun lookUpErrorResponseHandler(response: Response<LccValidationResponse>) {

        val error = response.errorBody()?.let { RetrofitClient.generateErrorResponse(it, LccValidationResponse(LccLookupData(), response.message())) }
                ?: response.body()
                ?: LccValidationResponse(LccLookupData(), response.message())
        setError(Throwable(error.message))

    }

    /**
     * The amount arrives as a string and is sent as given. The card flow passes its Int amount
     * here as text, for example 500 becomes "500".
     */
    override fun subscribe(authPin: String, password: String, paymentMethod: String, account: String, amount: String, customerName: String, phone: String) {

        viewModelScope.launch {

            // Without a stored lookup response the error is raised and no payment is sent.
            val lookUp = lookUpResponse.value ?: run {
                setError(IllegalStateException("Account lookup required"))
                return@launch
            }
            // Using the productCode from the stored lookup ties the payment to the last account
            // that validated successfully.
            val productCode = lookUp.data.productCode

            val amountToSend = amount.toString()

            val paymentObj = LccPaymentRequest(
                    amount = amountToSend,
                    clientReference = clientReference,
                    customerName = customerName,
                    paymentMethod = paymentMethod,
                    phone = phone,
                    pin = authPin,
                    imei = SecureStorage.retrieve(Helper.IMEI, ""),
                    locationData = PfmStateGenerator.getLocation(context),
                    productCode = productCode

            )

            // The request is signed over its Gson serialization, the same way the lookup request
            // is signed.
            val payLoadString = Gson().toJson(paymentObj)

            val signature = Util.signature(payLoadString)

            val token = MyApplication.getToken()

            try {

                val response = defaultLccRepository.lccPayment(paymentObj, token, signature)

                if (response.isSuccessful) {

                    val paymentResp = response.body()

                    paymentResp?.let {

                        if (it.responseCode.trim() == "00") {

                            // The approval status, reason and reference are stored under fixed
                            // keys before paymentResponse changes, so observers can read them once
                            // notified.
                            SecureStorage.store("currentApproval", "Approved")
                            SecureStorage.store("currentReason", it.data.message)
                            SecureStorage.store("currentRef", it.data.reference)

                            paymentResponse.value = paymentResp


                        } else {
                            paymentErrorResponseHandler(response)
                        }

                    } ?: run {
                        paymentErrorResponseHandler(response)
                    }

                } else {
                    paymentErrorResponseHandler(response)
                }

            } catch (t: Throwable) {
                setError(RetrofitClient.getUserFriendlyException(t))
            }


        }

    }

    /**
     * Resolves the error in the same order as the lookup handler, but a response with non-null
     * data goes to paymentResponse instead of error. For example, with neither an error body nor a
     * body, the fallback carries an empty LccPaymentData and so goes to paymentResponse.
     */
    fun paymentErrorResponseHandler(response: Response<LCCPaymentResponse>) {

        val error = response.errorBody()?.let { RetrofitClient.generateErrorResponse(it, LCCPaymentResponse(LccPaymentData(), response.message())) }
                ?: response.body()
                ?: LCCPaymentResponse(LccPaymentData(), response.message())

        if (error.data != null) {
            paymentResponse.value = error
        } else {
            this.error.value = Throwable(error.message)
        }
    }

    /**
     * The card transaction runs first. A non-approved TamsResponse becomes an error with its
     * message. An approved one starts subscribe, with smartCardCode as the account and the Int
     * amount as text. A null response does nothing, and stream failures are posted with postValue
     * because the callback thread is not fixed.
     */
    override fun subscribeWithCard(card: Card?, processor: DebitCardProcessor, authPin: String, password: String, customerName: String, paymentMethod: String, smartCardCode: String, amount: Int, phone: String) {

        cardDisposable = processTransaction(processor = processor, amount = amount, card = card)
                .subscribe(object : Consumer<TamsResponse> {
                    override fun accept(response: TamsResponse?) {

                        response?.let {

                            if (it.result != TamsResponse.Status.APPROVED) {
                                setError(RuntimeException(it.message))
                            } else {
                                subscribe(authPin, password, paymentMethod, smartCardCode, amount.toString(), customerName, phone)
                            }

                        }


                    }
                }, Consumer<Throwable> { error.postValue(it) })

    }

    /**
     * postValue lets this be called from any thread. The Pair holds the visibility flag and the
     * message to show.
     */
    private fun showProgressDialog(show: Boolean, message: String = "") {
        progressDialog.postValue(Pair(show, message))
    }

    /**
     * Cancelling the scope and disposing the card transaction stops pending lookups and payments,
     * so no LiveData is updated after the ViewModel is cleared.
     */
    override fun onCleared() {
        cardDisposable?.dispose()
        viewModelScope.cancel()
    }


}
