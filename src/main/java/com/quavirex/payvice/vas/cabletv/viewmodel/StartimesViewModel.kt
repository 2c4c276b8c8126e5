/*
 * Runs the StarTimes cable TV flow: it looks up a smart card, turns the returned bouquets into
 * selectable daily, weekly and monthly rows, and buys a subscription or a top-up, optionally after
 * a debit card payment clears. Each request follows the same path: build a body, serialize it with
 * Gson, sign that JSON, attach the app token, and call the repository. A successful, non-null body
 * is pushed into a LiveData. Any other outcome becomes a Throwable in the error LiveData.
 * setService must run before any request, because every request body reads the first product's
 * requestCode with !!. subscribe also needs setBundleSelection to have run first.
 */
package com.quavirex.payvice.vas.cabletv.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.MyApplication
import com.quavirex.payvice.commons.Service
import com.quavirex.payvice.commons.ServiceResult
import com.quavirex.payvice.data.repository.cable_tv.DefaultCableTVRepository
import com.quavirex.payvice.data.source.local.entitiy.Beneficiary
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.data.source.remote.cable_tv.DefaultCableTvRemoteDataSource
import com.quavirex.payvice.network.Channel
import com.quavirex.payvice.network.PaymentMethod
import com.quavirex.payvice.network.Util
import com.quavirex.payvice.network.client.RetrofitClient
import com.quavirex.payvice.network.service.CableTVService
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.startimes.interactor.StartimesInteractor
import com.quavirex.payvice.startimes.interactor.StartimesInteractorImpl
import com.quavirex.payvice.startimes.presenter.StartimesPresenter
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PfmStateGenerator
import com.quavirex.payvice.util.SingleImageTitleObject
import com.quavirex.payvice.util.StringUtils
import com.quavirex.payvice.util.processTransaction
import com.quavirex.payvice.vas.cabletv.model.CableTVModel
import com.quavirex.payvicegamesdk.TamsResponse
import com.lornetro.richard.payviceconnect.model.StartimesModel
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import retrofit2.Response
import retrofit2.Retrofit

class StartimesViewModel(
    val context: Application,
) : ViewModel(), StartimesPresenter {

    private val interactor by lazy { StartimesInteractorImpl(context) }


    private val product = MutableLiveData<Service.Product>()

    /**
     * This overload stores a Service.Product and is separate from the presenter override that
     * takes a StartimesProduct. Its proxyCode decides the lookup type and whether bundle rows are
     * built.
     */
    fun setProduct(product: Service.Product) {
        this.product.value = product
    }

    fun onSetProduct(): LiveData<Service.Product> = product


    /**
     * The SupervisorJob keeps one failed launch from cancelling the others. The Main dispatcher
     * lets the coroutines below assign LiveData.value directly.
     */
    val job: CompletableJob = SupervisorJob()
    val viewModelScope: CoroutineScope = CoroutineScope(job + Dispatchers.Main)

    /**
     * Computed anew on each read, so every topup and subscribe sends its own agentRef.
     */
    private val clientReference: String
        get() = StringUtils.getClientRef(context, "")

    /**
     * Retrofit, the service, the remote data source and the repository are chained lazies, so the
     * whole stack is built on the first network call and then reused.
     */
    private val retrofitInstance: Retrofit by lazy {
        RetrofitClient.buildRetrofitRequest(true)
    }

    private val cableTvService by lazy {
        retrofitInstance.create(CableTVService::class.java)
    }
    private val cableTvRemoteDataSource by lazy {
        DefaultCableTvRemoteDataSource(cableTvService)
    }

    private val cableTvRepository by lazy {
        DefaultCableTVRepository(cableTvRemoteDataSource)
    }


    /**
     * Set from any non-null successful lookup body, even when the response code is not the success
     * code.
     */
    private var lookUpResponse = MutableLiveData<CableTVModel.StartimeLookupData>()

    val lLookUpResponse: LiveData<CableTVModel.StartimeLookupData>
        get() = lookUpResponse

    /**
     * Only read in this class, when topup and subscribe build a Beneficiary. An unset value
     * becomes an empty string.
     */
    private val smartCardName = MutableLiveData<String>()

    fun getIucNameLiveData(): LiveData<String> = smartCardName

    /**
     * Holds a visibility flag and a message. It is written with postValue, so showProgressDialog
     * can be called from any thread.
     */
    private val progressDialog = MutableLiveData<Pair<Boolean, String>>()

    fun getProgressDialogLiveData(): LiveData<Pair<Boolean, String>> = progressDialog


    private val paymentResponse = MutableLiveData<CableTVModel.StartimesSubData>()


    fun getPaymentResponseLiveData(): LiveData<CableTVModel.StartimesSubData> = paymentResponse


    private val error = MutableLiveData<Throwable>()

    fun getErrorWatcher(): LiveData<Throwable> = error

    private val product_ = MutableLiveData<StartimesInteractor.StartimesProduct>()

    fun getProductLiveData(): LiveData<StartimesInteractor.StartimesProduct> = product_

    private val validated = MutableLiveData<Boolean>()

    fun isSmartcardValidated(): LiveData<Boolean> = validated

    /**
     * Holds the first product of the current service. Its requestCode is sent as service in every
     * lookup, top-up and purchase.
     */
    private val _product = MutableLiveData<Service.Product?>()

    /**
     * An empty products list throws here, outside any coroutine, to the caller. The name check is
     * an exact, case-sensitive match, so any other service leaves product_ unchanged.
     */
    override fun setService(service: Service) {
        _product.value = service.products[0]
        if(service.name == "Star Times") {
            setProduct(StartimesInteractor.StartimesProduct.STARTIMES)
        }
    }

    override fun setSmartCardIsValidated(isValidated: Boolean) {
        validated.value = isValidated
    }

    private val bundles = MutableLiveData<List<CableTVModel.StartimeBouquet>>()

    /**
     * Holds three rows per bouquet, so the row index passed to setBundleSelection maps to bouquet
     * index / 3 and cycle index % 3.
     */
    private val custombundles = MutableLiveData<List<SingleImageTitleObject>>()

    fun getCustomBundlesLiveData(): LiveData<List<SingleImageTitleObject>> = custombundles

    override fun setProduct(product: StartimesInteractor.StartimesProduct) {
        product_.value = product
    }

    private val selectedBundle = MutableLiveData<SingleImageTitleObject>()

    /**
     * If no bundles have been loaded, the selection becomes null. An index past the end throws.
     * For example, which = 4 picks bouquet 1 (4 / 3) with the weekly cycle (4 % 3 = 1).
     */
    fun setBundleSelection(which: Int) {
        Log.e("which>>>", which.toString())
        selectedBundle.value = custombundles.value?.get(which)
    }

    fun observeSelectedBundle(): LiveData<SingleImageTitleObject> {
        return selectedBundle
    }

    override fun setError(throwable: Throwable) {
        error.value = throwable
    }

    /**
     * Sends the smart card lookup. A success publishes the lookup data and, in the default-type
     * case, the bundle rows. A failure reaches the error LiveData through the handler or the catch
     * block.
     */
    override fun validateSmartCardCode(smartCardCode: String, amount: String) {
        viewModelScope.launch {
            try {
                val lookupDetails = CableTVModel.StartimeLookupDetails(
                    amount = amount,
                    channel = Channel.MOBILE.name,
                    service = _product.value!!.requestCode,
                    smartCardCode = smartCardCode,
                    type = product.value?.proxyCode ?: "default"
                )
                // The signature of the same lookupDetails travels with the body, so both must
                // come from one object.
                val jsonObject = Gson().toJson(lookupDetails)
                val signature = Util.signature(jsonObject)
                val token = MyApplication.getToken()
                // A missing _product throws at the !! above, before this call, and ends up in
                // setError through the catch block.
                val result = cableTvRepository.startimeslookUp(lookupDetails, token, signature)
                if (result.isSuccessful) {
                    val bodyResult = result.body()
                    if (bodyResult != null) {

                        lookUpResponse.value = bodyResult.data
                        // The trim drops only leading and trailing characters below a space, so
                        // "00\n" matches but " 00" does not.
                        if (bodyResult.responseCode.trim { it < ' ' } == "00") {
                            // Rows are built only when no proxyCode is set, which is the same case
                            // in which the request type was sent as "default".
                            if (product.value?.proxyCode == null) {
                                bundles.value = bodyResult.data.bouquets
                                custombundles.value =
                                    genereteData(
                                        bodyResult,
                                        bodyResult.data.bouquets
                                    )
                            }
                        }

                    } else {
                        lookUpErrorResponseHandler(result)
                    }
                } else {
                    lookUpErrorResponseHandler(result)
                }
            } catch (e: Throwable) {
                setError(RetrofitClient.getUserFriendlyException(e))
            }
        }

    }

    /**
     * Each bouquet yields rows in daily, weekly, monthly order. The title is the bouquet name, and
     * the last argument is the cycle later sent by subscribe. The loop bound comes from result's
     * bouquets while indexing data, so both must be the same list, as the only caller passes them.
     * Two bouquets give six rows.
     */
    private fun genereteData(
        result: CableTVModel.StartimesLookupResponse,
        data: List<CableTVModel.StartimeBouquet>
    ): List<SingleImageTitleObject> {
        val itemList = mutableListOf<SingleImageTitleObject>()

        for (i in 0 until result.data.bouquets.size) {
            itemList.add(
                SingleImageTitleObject(
                    data[i].name.toString(), R.drawable.startimes_logo,
                    "Daily ₦${data[i].cycles.daily}", "daily"
                )
            )
            itemList.add(
                SingleImageTitleObject(
                    data[i].name.toString(), R.drawable.startimes_logo,
                    "Weekly ₦${data[i].cycles.weekly}", "weekly"
                )
            )
            itemList.add(
                SingleImageTitleObject(
                    data[i].name.toString(), R.drawable.startimes_logo,
                    "Monthly ₦${data[i].cycles.monthly}", "monthly"
                )
            )

        }
        Log.e("itemList", Gson().toJson(itemList))
        return itemList

    }

    /**
     * Parses the error body when there is one, falling back to a default that carries the HTTP
     * status message. A successful response with a null body has no error body, so it always takes
     * that fallback. Only the message reaches setError.
     */
    fun lookUpErrorResponseHandler(response: Response<CableTVModel.StartimesLookupResponse>) {
        val errorResult =
            response.errorBody()?.let {
                RetrofitClient.generateErrorResponse<CableTVModel.StartimesLookupResponse>(
                    it, CableTVModel.StartimesLookupResponse(
                        data = CableTVModel.StartimeLookupData(), message = response.message()
                    )
                )
            }
                ?: CableTVModel.StartimesLookupResponse(
                    data = CableTVModel.StartimeLookupData(),
                    message = response.message()
                )

        setError(Throwable(errorResult.message))
    }

    /**
     * The error body is passed on even when it is null. The elvis fallback covers a null parse
     * result and uses the HTTP status message.
     */
    fun paymentErrorResponseHandler(response: Response<CableTVModel.StartimesSubResponse>) {
        val errorResult =
            RetrofitClient.generateErrorResponse<CableTVModel.StartimesSubResponse>(
                response.errorBody(), CableTVModel.StartimesSubResponse(
                    data = CableTVModel.StartimesSubData(), message = response.message()
                )
            )
                ?: CableTVModel.StartimesSubResponse(
                    data = CableTVModel.StartimesSubData(),
                    message = response.message()
                )

        setError(Throwable(errorResult.message))
    }

    private val selectedPlan = MutableLiveData<StartimesModel.payResponse>()

    fun getSelectPlanLiveData(): LiveData<StartimesModel.payResponse> = selectedPlan

    /**
     * Sends a top-up that needs no bundle selection. The request carries a fresh client reference,
     * the stored IMEI, the current location and the product's requestCode. A non-null success body
     * is published to paymentResponse, and failures go to setError.
     */
    fun topup(
        authPin: String,
        password: String,
        customerName: String,
        phone: String,
        productCode: String,
        bouquet: String,
        paymentMethod: String,
        smartCardCode: String,
        amount: String
    ) {
        viewModelScope.launch {
            try {
                // Payment mode is fixed to cash.
                val requestBody = CableTVModel.StartimesTopUpRequestBody(
                    clientReference = clientReference,
                    paymentMethod = "cash",
                    phone = phone,
                    pin = authPin,
                    productCode = productCode,
                    amount = amount,
                    service = _product.value!!.requestCode,
                    imei = SecureStorage.retrieve(Helper.IMEI, ""),
                    locationData = PfmStateGenerator.getLocation(context),
                    channel = Channel.MOBILE.name
                )
                // The signature is computed from this exact JSON, so the body must not change
                // between serializing and sending.
                val jsonObject = Gson().toJson(requestBody)
                val signature = Util.signature(jsonObject)
                val token = MyApplication.getToken()
                val result = cableTvRepository.startimesTopup(requestBody, token, signature)
                if (result.isSuccessful) {
                    val bodyResult = result.body()
                    if (bodyResult != null) {
                        // The beneficiary's name falls back to an empty string when no card name
                        // is set. Its product label falls back likewise when no Service.Product is
                        // set.
                        val beneficiary = Beneficiary(
                            smartCardCode, smartCardName.value ?: "", product.value?.name ?: ""
                        )

                        selectedPlan.value?.smartCardCode
                        // amount is read as a number and truncated to an integer. A value that
                        // does not parse is recorded as 0.
                        ServiceResult.Data(
                            beneficiary = beneficiary,
                            amount = amount.toDoubleOrNull()?.toInt() ?: 0
                        )

                        // Observers of getPaymentResponseLiveData receive the purchase result only
                        // here, after a successful, non-null body.
                        paymentResponse.value = bodyResult.data

                    } else {
                        paymentErrorResponseHandler(result)
                    }
                } else {
                    paymentErrorResponseHandler(result)
                }
            } catch (e: Throwable) {
                setError(RetrofitClient.getUserFriendlyException(e))
            }
        }
    }

    /**
     * Buys the bouquet picked through setBundleSelection. The title and cycle of the selected row
     * are sent as bouquet and cycle. For example, row 4 sends the second bouquet's name with
     * "weekly".
     */
    fun subscribe(
        authPin: String,
        password: String,
        customerName: String,
        phone: String,
        productCode: String,
        bouquet: String,
        paymentMethod: String,
        smartCardCode: String,
        amount: String
    ) {
        viewModelScope.launch {
            // setBundleSelection must have run first. These reads sit before the try, and a missing
            // selection fails inside it and is passed to setError.
            val bouquetName = selectedBundle.value?.title
            val bouquetDuration = selectedBundle.value?.cycle

            try {
                val requestBody = CableTVModel.StartimesRequestBody(
                    bouquet = bouquetName!!,
                    clientReference = clientReference,
                    cycle = bouquetDuration!!,
                    paymentMethod = PaymentMethod.CASH.paymentMethod,
                    phone = phone,
                    pin = authPin,
                    productCode = productCode,
                    imei = SecureStorage.retrieve(Helper.IMEI, ""),
                    service = _product.value!!.requestCode,
                    locationData = PfmStateGenerator.getLocation(context),

                    channel = Channel.MOBILE.name

                )
                // Same signing order as in topup: serialize, sign, then send the same object.
                val jsonObject = Gson().toJson(requestBody)
                val signature = Util.signature(jsonObject)
                val token = MyApplication.getToken()
                val result = cableTvRepository.startimesPurchase(requestBody, token, signature)
                if (result.isSuccessful) {
                    val bodyResult = result.body()
                    if (bodyResult != null) {
                        val beneficiary = Beneficiary(
                            smartCardCode, smartCardName.value ?: "", product.value?.name ?: ""
                        )

                        selectedPlan.value?.smartCardCode
                        // Unlike topup, the amount must be a plain integer string here. "1500"
                        // gives 1500, but "1500.50" throws inside the try, reaches setError, and
                        // leaves paymentResponse unset.
                        ServiceResult.Data(
                            beneficiary = beneficiary,
                            amount = Integer.parseInt(amount)
                        )


                        // This line is reached only after the amount parsed, so a failed parse
                        // means observers get an error instead of a payment result.
                        paymentResponse.value = bodyResult.data
                    } else {
                        paymentErrorResponseHandler(result)
                    }
                } else {
                    paymentErrorResponseHandler(result)
                }
            } catch (e: Throwable) {
                setError(RetrofitClient.getUserFriendlyException(e))
            }
        }
    }

    /**
     * Charges the card first through processTransaction and buys the subscription only if that
     * succeeds. The Int amount is turned into a string that always parses in subscribe. A null
     * response does nothing, and a stream error goes straight to setError.
     */
    fun subscribeWithCard(
        card: Card?,
        processor: DebitCardProcessor,
        authPin: String,
        password: String,
        customerName: String,
        phone: String,
        productCode: String,
        bouquet: String,
        paymentMethod: String,
        smartCardCode: String,
        amount: Int
    ) {
        processTransaction(processor, amount, card).subscribe({ tamsResponse ->
            if (tamsResponse != null) {
                // Any status other than APPROVED reports the terminal message as an error, and
                // only APPROVED goes on to the purchase.
                when (tamsResponse.result != TamsResponse.Status.APPROVED) {
                    true -> setError(RuntimeException(tamsResponse.message))

                    false -> subscribe(
                        authPin,
                        password,
                        customerName,
                        phone,
                        productCode,
                        bouquet,
                        paymentMethod,
                        smartCardCode,
                        amount.toString()
                    )
                }
            }
        }, { setError(it) })
    }

    /**
     * Uses postValue, so the pair is delivered on the main thread later, whichever thread calls
     * this.
     */
    private fun showProgressDialog(show: Boolean, message: String = "") {
        progressDialog.postValue(Pair(show, message))
    }


    /**
     * Cancelling the scope cancels its job, so lookups and purchases still in flight stop and
     * publish nothing after the ViewModel is cleared.
     */
    override fun onCleared() {
        viewModelScope.cancel()
    }


}
