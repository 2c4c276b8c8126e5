/*
 * Drives the airtime, PIN and data purchase screens: it holds the chosen product, loads data
 * plans, sends signed purchase requests and publishes progress, errors and results through
 * LiveData. Each request body is serialized with Gson, signed with Util.signature and sent with
 * the app token through a repository built lazily over one shared Retrofit instance. Airtime and
 * PIN purchases use enqueued Retrofit callbacks, while plan lookup and data purchase run as
 * coroutines in viewmodelScope on the main dispatcher. Card variants first run processTransaction
 * and call the matching purchase method with the card payment method only when the terminal result
 * is APPROVED. setProduct must run before loadPlans or any purchase, because those read
 * product.value with a non-null assertion.
 */
package com.quavirex.payvice.airtime.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.quavirex.payvice.activities.MyApplication
import com.quavirex.payvice.airtime.data_.model.DataModel
import com.quavirex.payvice.airtime.model.AirtimeModel
import com.quavirex.payvice.base.presenter.AirtimePresenter
import com.quavirex.payvice.baseimpl.interactor.AirtimeInteractorImpl
import com.quavirex.payvice.commons.Service
import com.quavirex.payvice.commons.ServiceResult
import com.quavirex.payvice.commons.results.AirtimeDataResult
import com.quavirex.payvice.commons.results.AirtimePinResult
import com.quavirex.payvice.commons.results.AirtimeVtuResult
import com.quavirex.payvice.data.repository.airtime.DefaultAirtimeRepository
import com.quavirex.payvice.data.repository.data.DefaultDataRepository
import com.quavirex.payvice.data.source.local.entitiy.Beneficiary
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.data.source.remote.airtime.DefaultAirtimeRemoteDataSource
import com.quavirex.payvice.data.source.remote.data_subscription.DefaultDataRemoteDataSource
import com.quavirex.payvice.network.Channel
import com.quavirex.payvice.network.PaymentMethod
import com.quavirex.payvice.network.Util
import com.quavirex.payvice.network.client.RetrofitClient
import com.quavirex.payvice.network.service.AirtimeService
import com.quavirex.payvice.network.service.DataService
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.amountToSafeInt
import com.quavirex.payvice.util.processTransaction
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PfmStateGenerator
import com.quavirex.payvice.util.StringUtils
import com.quavirex.payvicegamesdk.TamsResponse

import io.reactivex.functions.Consumer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Takes a Context rather than an Activity because the interactor, repositories, location lookup
 * and client reference all receive it and outlive any single screen.
 */
class AirtimeActivityViewModel(private val applicationContext: Context) : ViewModel(), AirtimePresenter {

    private val interactor by lazy { AirtimeInteractorImpl(applicationContext) }
    /**
     * A getter, so StringUtils.getClientRef runs again on every read; each request body gets a
     * fresh value, but the two repositories capture whatever value it returns when their lazy
     * initializers first run.
     */
    private val clientReference get() = StringUtils.getClientRef(applicationContext, "")
    /**
     * Both AirtimeService and DataService are created from this single Retrofit instance, so they
     * share its configuration.
     */
    private val retrofitInstance by lazy { RetrofitClient.buildRetrofitRequest(true) }
    private val airtimeService by lazy { retrofitInstance.create(AirtimeService::class.java) }
    private val airtimeRemoteDataSource by lazy { DefaultAirtimeRemoteDataSource(airtimeService) }
    private val airtimeRepository by lazy { DefaultAirtimeRepository(applicationContext, clientReference, airtimeRemoteDataSource) }
    private val dataService by lazy { retrofitInstance.create(DataService::class.java) }
    /**
     * Named like its class; dataRepository reads this property, not the constructor.
     */
    private val DefaultDataRemoteDataSource by lazy { DefaultDataRemoteDataSource(dataService) }
    private val dataRepository by lazy { DefaultDataRepository(applicationContext, clientReference, DefaultDataRemoteDataSource) }
    /**
     * Null until setProduct; its requestCode goes into every request, its name into each recorded
     * beneficiary, and its proxyCode decides PIN versus VTU handling.
     */
    private val product = MutableLiveData<Service.Product>()
    private val error = MutableLiveData<Throwable>()
    private val progressDialog = MutableLiveData<Pair<Boolean, String>>()
    private val paymentResponse = MutableLiveData<ServiceResult>()
    /**
     * A null value means plans must be fetched; loadPlans checks this and setProduct resets it
     * when the product changes.
     */
    private val planList = MutableLiveData<List<DataModel.DataResponseElements>>()
    /**
     * Kept from the last plan lookup because purchaseData needs its productCode.
     */
    private val lookUpResponse = MutableLiveData<DataModel.DataLookUpResponse>()
    /**
     * Set only through setSelectedPlan; purchaseData and purchaseDataWithCard read its code,
     * amount and description.
     */
    private val selectedPlan = MutableLiveData<DataModel.DataResponseElements>()

    fun getPaymentResponseLiveData(): LiveData<ServiceResult> = paymentResponse

    fun getSelectedPlanLiveData(): LiveData<DataModel.DataResponseElements> = selectedPlan

    override fun setProduct(product: Service.Product) {
        // Compared with equals, so selecting the same product again keeps the cached plan list and
        // avoids a second lookup.
        if (this.product.value != product) {
            planList.value = null
        }
        this.product.value = product
    }

    override fun loadPlans(): LiveData<List<DataModel.DataResponseElements>> {
        // Returns the same LiveData either way; callers observe it and receive the list when the
        // coroutine fills it, or the cached list at once.
        if (planList.value == null) {
            showProgress(true)
            viewmodelScope.launch {
                try {
                    // If no product was set, the non-null assertion throws here and the catch
                    // below reports it through setError.
                    val data =
                        DataModel.DataLookUpDetails(product.value!!.requestCode, Channel.MOBILE.name)
                    val signature = Util.signature(Gson().toJson(data))
                    val authCode = MyApplication.getToken()
                    val responseItem = dataRepository.getDataPlans(data, authCode, signature)
                    // The progress dialog is closed on every branch, including the error ones,
                    // before any result or error is posted.
                    if (responseItem.isSuccessful) {
                        showProgress(false)
                        val usableResult = responseItem.body()
                        if (usableResult != null) {
                            lookUpResponse.value = usableResult
                            planList.value = usableResult.data.data
                        } else {
                            // A 2xx reply with no body is treated like an HTTP failure and
                            // reported through the error LiveData.
                            lookUpErrorResponseHandler(responseItem)
                        }


                    } else {
                        showProgress(false)
                        lookUpErrorResponseHandler(responseItem)
                    }

                } catch (e: Throwable) {
                    showProgress(false)
                    e.printStackTrace()
                    setError(RetrofitClient.getUserFriendlyException(e))
                }
            }
        }
        return planList
    }

    fun lookUpErrorResponseHandler(response: Response<DataModel.DataLookUpResponse>){
        // The same default response is passed to generateErrorResponse and used again if it
        // returns null, so the message is at least the HTTP status message.
        val failedresult = RetrofitClient.generateErrorResponse(response.errorBody(), DataModel.DataLookUpResponse(message = response.message(), data = DataModel.Data()))
            ?: DataModel.DataLookUpResponse(message = response.message(), data = DataModel.Data())
        setError(Throwable(failedresult.message))
    }



    /**
     * No-op while no plans are loaded; a position outside the list throws
     * IndexOutOfBoundsException, which nothing here catches.
     */
    override fun setSelectedPlan(position: Int) {
        planList.value?.let { list ->
            selectedPlan.value = list[position]
        }

    }

    override fun purchaseVtu(
        amount: Int,
        phoneNumber: String,
        authPin: String,
        paymentOption: String,


    ) {
        showProgress(true)

        // Only building and enqueuing the request is guarded; failures inside the callbacks are
        // not caught by this block.
        try {

            // Arguments are positional, so their order must match AirtimeRequestDetails: amount as
            // text, channel, phone, product code, PIN, payment option, location, stored IMEI,
            // client reference.
            val data = AirtimeModel.AirtimeRequestDetails(
                amount.toString(),
                Channel.MOBILE.name,
                phoneNumber,
                product.value!!.requestCode,
                authPin,
                paymentOption,
                PfmStateGenerator.getLocation(applicationContext),
                SecureStorage.retrieve(Helper.IMEI,""),
                clientReference
            )
            val signature = Util.signature(Gson().toJson(data))
            val authCode = MyApplication.getToken()

            // Retrofit on Android delivers these callbacks on the main thread, which lets them set
            // LiveData values directly.
            airtimeRepository.payForAirtime(data, authCode, signature)
                .enqueue(
                    object : Callback<AirtimeModel.AirtimeResponse> {
                        override fun onFailure(
                            call: Call<AirtimeModel.AirtimeResponse>,
                            t: Throwable
                        ) {
                            showProgress(false)
                            setError(RetrofitClient.getUserFriendlyException(t))
                        }

                        override fun onResponse(
                            call: Call<AirtimeModel.AirtimeResponse>,
                            response: Response<AirtimeModel.AirtimeResponse>
                        ) {
                            showProgress(false)

                            // Built before the outcome is known so the same beneficiary and amount
                            // go into both the success and the error result.
                            val successResult = ServiceResult.Data(
                                beneficiary = Beneficiary(
                                    data = phoneNumber,
                                    displayInfo = phoneNumber,
                                    assignedProduct = product.value!!.name
                                ),
                                amount = amount
                            )
                            SecureStorage.store("currentservice", "Airtime")
                            SecureStorage.store("currentAmount", successResult.amount.toString())
                            SecureStorage.store("currentPhone", successResult.beneficiary.data)
                            SecureStorage.store("currentProduct", successResult.beneficiary.assignedProduct)
                            // Reason and reference are cleared first so values from an earlier
                            // transaction never survive; storeAirtimeData then writes the current
                            // ones.
                            SecureStorage.store("currentReason", "")
                            SecureStorage.store("currentRef", "")

                            // Success needs both a 2xx status and a non-null body; anything else
                            // goes through handleAirtimeError.
                            if (response.isSuccessful) {
                                val usableResult = response.body()
                               if(usableResult != null){
                                   storeAirtimeData(usableResult)
                                   paymentResponse.value = AirtimeVtuResult(successResult, usableResult)
                               }else{

                                   handleAirtimeError(response, successResult)


                               }

                            } else {
                                handleAirtimeError(response, successResult)
                            }


                        }
                    })

        } catch (e: Throwable) {
            showProgress(false)
            setError(RetrofitClient.getUserFriendlyException(e))

        }


    }

    /**
     * The result kind depends on proxyCode. A proxyCode containing "PIN" posts an
     * AirtimePinResult. A blank or null proxyCode posts an AirtimeVtuResult. Any other
     * non-blank proxyCode posts nothing.
     */
    fun handleAirtimeError(response: Response<AirtimeModel.AirtimeResponse>, data :ServiceResult.Data  ){
        // When there is an error body it is parsed with a default response; with no error body, or
        // if parsing yields null, the default with the HTTP status message is used.
        val failedresult = response.errorBody()?.let { RetrofitClient.generateErrorResponse(it, AirtimeModel.AirtimeResponse(data = AirtimeModel.AirtimeSuccessData(),message =  response.message())) }
            ?: AirtimeModel.AirtimeResponse(data = AirtimeModel.AirtimeSuccessData(), message = response.message())

        // Records approval state even on failure, so screens reading SecureStorage see a Declined
        // result unless the parsed body carries code 00.
        storeAirtimeData(failedresult)
        product.value?.proxyCode?.isBlank()

        if(!product.value?.proxyCode.isNullOrBlank()){
            if("PIN".toRegex().containsMatchIn(product.value!!.proxyCode)){
                paymentResponse.value = AirtimePinResult(data, failedresult)
            }
        }else{
            paymentResponse.value = AirtimeVtuResult(data, failedresult)
        }



    }

    fun storeAirtimeData(result: AirtimeModel.AirtimeResponse) {
        // Leading and trailing spaces are ignored, so " 00 " counts as approved; any other code,
        // including blank, counts as declined.
        if(result.responseCode.trim() == "00"){
            SecureStorage.store("currentApproval", "Approved")
            SecureStorage.store("currentReason", result.data.message)
            // The voucher PIN is stored only for approved purchases whose product proxyCode
            // contains PIN; VTU purchases leave any earlier currentPin untouched.
            if(!product.value?.proxyCode.isNullOrBlank() && "PIN".toRegex().containsMatchIn(product.value!!.proxyCode)){
                SecureStorage.store("currentPin", result.data.response.pin)
            }

        }else{
            SecureStorage.store("currentApproval", "Declined")
            SecureStorage.store("currentReason", result.message)
        }

        // The reference is written on both approved and declined paths whenever data is present.
        if(result.data != null )SecureStorage.store("currentRef", result.data.reference)

    }

    override fun purchaseVtWithCard(
        amount: Int,
        phoneNumber: String,
        card: Card?,
        processor: DebitCardProcessor
    ) {
        // The purchase starts only after the card step emits a result; a null result does nothing,
        // so no error and no purchase follow.
        processTransaction(processor, amount, card).subscribe(Consumer {
            if (it != null) {
                if (it.result != TamsResponse.Status.APPROVED) {
                    setError(RuntimeException(it.message))
                } else {
                    // The card holder's PIN from the processor is sent as authPin, and the payment
                    // option is switched to the card method.
                    purchaseVtu(amount, phoneNumber, processor.userPin, PaymentMethod.CARD.paymentMethod)
                }
            }
        })
    }

    /**
     * Builds, signs and handles the request exactly as purchaseVtu does, including posting an
     * AirtimeVtuResult when the call succeeds with a body.
     */
    override fun purchasePin(
        amount: Int,
        phoneNumber: String,
        authPin: String,
        paymentOption: String
    ) {
        showProgress(true)

        try {

            val data = AirtimeModel.AirtimeRequestDetails(
                amount.toString(),
                Channel.MOBILE.name,
                phoneNumber,
                product.value!!.requestCode,
                authPin,
                paymentOption,
                PfmStateGenerator.getLocation(applicationContext),
                SecureStorage.retrieve(Helper.IMEI,""),
                clientReference
            )
            val signature = Util.signature(Gson().toJson(data))
            val authCode = MyApplication.getToken()
            airtimeRepository.payForAirtime(data, authCode, signature)
                .enqueue(
                    object : Callback<AirtimeModel.AirtimeResponse> {
                        override fun onFailure(
                            call: Call<AirtimeModel.AirtimeResponse>,
                            t: Throwable
                        ) {
                            showProgress(false)
                            setError(RetrofitClient.getUserFriendlyException(t))
                        }

                        override fun onResponse(
                            call: Call<AirtimeModel.AirtimeResponse>,
                            response: Response<AirtimeModel.AirtimeResponse>
                        ) {
                            showProgress(false)

                            val successResult = ServiceResult.Data(
                                beneficiary = Beneficiary(
                                    data = phoneNumber,
                                    displayInfo = phoneNumber,
                                    assignedProduct = product.value!!.name
                                ),
                                amount = amount
                            )
                            SecureStorage.store("currentservice", "Airtime")
                            SecureStorage.store("currentAmount", successResult.amount.toString())
                            SecureStorage.store("currentPhone", successResult.beneficiary.data)
                            SecureStorage.store("currentProduct", successResult.beneficiary.assignedProduct)
                            SecureStorage.store("currentReason", "")
                            SecureStorage.store("currentRef", "")

                            if (response.isSuccessful) {
                                val usableResult = response.body()
                                if(usableResult != null) {
                                    storeAirtimeData(usableResult)
                                    paymentResponse.value = AirtimeVtuResult(successResult, usableResult)
                                }else{
                                    handleAirtimeError(response, successResult)
                                }


                            } else {
                                handleAirtimeError(response, successResult)

                            }


                        }
                    })

        } catch (e: Throwable) {
            showProgress(false)
            setError(RetrofitClient.getUserFriendlyException(e))

        }

    }

    /**
     * Same card-first flow as purchaseVtWithCard, ending in purchasePin instead.
     */
    override fun purchasePinWithCard(
        amount: Int,
        phoneNumber: String,
        card: Card?,
        processor: DebitCardProcessor
    ) {
        processTransaction(processor, amount, card).subscribe(Consumer {
            if (it != null) {
                if (it.result != TamsResponse.Status.APPROVED) {
                    setError(RuntimeException(it.message))
                } else {
                    purchasePin(amount, phoneNumber, processor.userPin, PaymentMethod.CARD.paymentMethod)
                }
            }
        })
    }

    /**
     * Needs setProduct, loadPlans and setSelectedPlan to have run; a missing product, plan or
     * lookup response throws inside the try and is reported through setError.
     */
    override fun purchaseData(phoneNumber: String,  authPin: String,paymentOption: String) {
        showProgress(true)
        viewmodelScope.launch {
            try {

                // The last argument comes from the plan lookup, not the product, so a purchase
                // uses the productCode of the most recent lookup.
                val data = DataModel.DataSubscriptionDetails(
                    phoneNumber,
                    selectedPlan.value!!.code,
                    paymentOption,
                    product.value!!.requestCode,
                    clientReference,
                    authPin ,
                    PfmStateGenerator.getLocation(applicationContext),
                    SecureStorage.retrieve(Helper.IMEI,""),
                    lookUpResponse.value!!.data.productCode
                )

                val signature = Util.signature(Gson().toJson(data))

                val authCode = MyApplication.getToken()


                // Awaited inside the coroutine, so all storage writes and result posting below
                // happen only after the server replies.
                val responseItem = dataRepository.payForData(data, authCode, signature)

                // The amount comes from the selected plan through amountToSafeInt; with no plan it
                // falls back to 0.
                val successResult = ServiceResult.Data(
                    beneficiary = Beneficiary(
                        data = phoneNumber,
                        displayInfo = phoneNumber,
                        assignedProduct = product.value?.name ?: ""
                    ),
                    amount = selectedPlan.value?.amount?.let { amountToSafeInt(it) } ?: 0
                )

                // The plan description is passed on as the plan text of the AirtimeDataResult on
                // both success and failure.
                val message = selectedPlan.value!!.description
                // Unlike the airtime flows, reason and reference are not cleared here;
                // storeDataResponse writes both on every path that reaches a response.
                SecureStorage.store("currentservice", "Data")
                SecureStorage.store("currentAmount", successResult.amount)
                SecureStorage.store("currentPhone",successResult.beneficiary.data)
                SecureStorage.store("currentProduct",successResult.beneficiary.assignedProduct)


                // Same rule as the airtime flows: a 2xx status with a null body is handled as an
                // error.
                if (responseItem.isSuccessful) {
                    showProgress(false)

                    val usableResult = responseItem.body()
                    if(usableResult != null) {
                        storeDataResponse(usableResult)
                        paymentResponse.value = AirtimeDataResult(successResult, message, usableResult)
                    }else{
                        handleDataError(responseItem, successResult, message)
                    }
                } else {
                    showProgress(false)
                    handleDataError(responseItem, successResult, message)
                }

            } catch (e: Throwable) {
                showProgress(false)
                e.printStackTrace()
                setError(RetrofitClient.getUserFriendlyException(e))
            }
        }
    }

    /**
     * Always posts an AirtimeDataResult, so data failures reach the result observer rather than
     * the error LiveData.
     */
    fun handleDataError(response: Response<DataModel.DataSubscriptionResponse>, data: ServiceResult.Data, plan: String){

        val failedresult = RetrofitClient.generateErrorResponse(response.errorBody(), DataModel.DataSubscriptionResponse(message =  response.message(), data = DataModel.SubscriptionData()))
            ?: DataModel.DataSubscriptionResponse(message = response.message(), data = DataModel.SubscriptionData())
        storeDataResponse(failedresult)
        paymentResponse.value = AirtimeDataResult(data, plan, failedresult)

    }

    /**
     * Uses the same "00" after trim rule as storeAirtimeData; approved results take their reason
     * from data.message, declined ones from the top-level message.
     */
    private fun storeDataResponse(result: DataModel.DataSubscriptionResponse) {
        if(result.responseCode.trim() == "00") {
            SecureStorage.store("currentApproval", "Approved")
            SecureStorage.store("currentReason", result.data.message)
        }else{
            SecureStorage.store("currentApproval", "Declined")
            SecureStorage.store("currentReason", result.message)
        }
        // Written unconditionally, so the stored reference is whatever the response or its default
        // carries.
        SecureStorage.store("currentRef", result.data.reference)
    }



    override fun purchaseDataWithCard(
        phoneNumber: String,
        card: Card?,
        processor: DebitCardProcessor
    ) {
        // The card is charged the selected plan amount converted with toInt; with no selected plan
        // the amount passed is 0.
        processTransaction(processor, selectedPlan.value?.amount?.toInt() ?: 0, card).subscribe(
            Consumer {
                if (it != null) {
                    if (it.result != TamsResponse.Status.APPROVED) {
                        setError(RuntimeException(it.message))
                    } else {
                        purchaseData(phoneNumber,  processor.userPin,PaymentMethod.CARD.paymentMethod)
                    }
                }
            }
        )
    }

    override fun purchasePinToSms(phoneNumber: String,  authPin: String,) {

    }

    override fun purchasePinToSmsWithCard(
        phoneNumber: String,
        card: Card?,
        processor: DebitCardProcessor
    ) {

    }

    /**
     * Every error path in this class ends here, so each failure is both logged and posted to
     * observers of onError.
     */
    override fun setError(throwable: Throwable) {
        throwable.printStackTrace()
        error.value = throwable
    }

    /**
     * Posts show and message together so the observer can open or close the dialog from one value.
     */
    override fun showProgress(show: Boolean, message: String) {
        progressDialog.value = Pair(show, message)
    }

    override fun onSetProduct(): LiveData<Service.Product> = product

    override fun onError(): LiveData<Throwable> = error

    override fun onProgressUpdate(): LiveData<Pair<Boolean, String>> = progressDialog
    /**
     * A SupervisorJob, so one failed child coroutine does not cancel the scope for later lookups
     * or purchases.
     */
    val job = SupervisorJob()
    /**
     * Runs on the main dispatcher, which lets the coroutines above set LiveData values directly.
     */
    val viewmodelScope = CoroutineScope(job + Dispatchers.Main)

    /**
     * Cancels the plan lookups and data purchases launched in viewmodelScope; the enqueued
     * Retrofit calls of the airtime flows are not tied to this scope.
     */
    override fun onCleared() {
        viewmodelScope.cancel()
    }

}
