/*
 * Drives the cable TV purchase flow: a smart card number is looked up, its bouquets are offered
 * once the card is marked validated, and a plan purchase or a renewal is sent as a signed request,
 * either directly or after a debit card transaction is approved. setService must run before any
 * lookup or purchase, because validateIuc, subscribe and renewSubscription read the stored product
 * and product kind with non-null assertions. subscribe also needs a finished lookup and a selected
 * plan, and renewSubscription needs a finished lookup. Results and failures reach the screen only
 * through LiveData, and purchase details are written to SecureStorage along the way. Network work
 * runs in the class's own coroutine scope on the main dispatcher, which onCleared cancels.
 */
package com.quavirex.payvice.vas.cabletv.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.quavirex.payvice.activities.MyApplication
import com.quavirex.payvice.base.interactor.MultichoiceInteractor
import com.quavirex.payvice.base.presenter.MultichoicePresenter
import com.quavirex.payvice.baseimpl.interactor.MultichoiceInteractorImpl
import com.quavirex.payvice.commons.Service
import com.quavirex.payvice.commons.Service.Product
import com.quavirex.payvice.commons.ServiceResult
import com.quavirex.payvice.commons.results.MultichoiceResult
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
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PfmStateGenerator
import com.quavirex.payvice.util.StringUtils
import com.quavirex.payvice.util.processTransaction
import com.quavirex.payvice.vas.cabletv.model.CableTVModel.Bouquet
import com.quavirex.payvice.vas.cabletv.model.CableTVModel.MultichoiceLookupData
import com.quavirex.payvice.vas.cabletv.model.CableTVModel.MultichoiceLookupDetails
import com.quavirex.payvice.vas.cabletv.model.CableTVModel.MultichoiceLookupResponse
import com.quavirex.payvice.vas.cabletv.model.CableTVModel.MultichoiceSubDetails
import com.quavirex.payvice.vas.cabletv.model.CableTVModel.MultichoiceSubscriptionResponse
import com.quavirex.payvice.vas.cabletv.model.CableTVModel.MultichoiceTvRequestBody
import com.quavirex.payvicegamesdk.TamsResponse
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import retrofit2.Response

class MultichoiceViewModel(private val context: Application) : AndroidViewModel(context),
    MultichoicePresenter {


    /**
     * Holds the last successful lookup body; the purchase and renewal flows read the product code
     * and renewal details from it.
     */
    private var lookUpResponse = MutableLiveData<MultichoiceLookupResponse>()
    val lLookUpResponse: LiveData<MultichoiceLookupResponse>
        get() = lookUpResponse

    private val interactor by lazy { MultichoiceInteractorImpl(context) }
    /**
     * Index into the renewal's current plan items, used by renewSubscription for the plan name. An
     * index out of range throws inside that method's try, so it is reported through setError.
     */
    var position = 0
    /**
     * Bouquets from the last lookup, held back until setSmartCardIsValidated(true) publishes them
     * as plans, and dropped on false.
     */
    private var tempList: List<Bouquet>? = null
    /**
     * The SupervisorJob keeps a failure in one launched coroutine from cancelling the others in
     * this scope.
     */
    val job: CompletableJob = SupervisorJob()
    /**
     * The Main dispatcher is why the coroutines below can assign LiveData values directly with
     * .value.
     */
    val viewModelScope = CoroutineScope(job + Dispatchers.Main)
    /**
     * Computed anew on each read, so every purchase and renewal sends its own customer reference.
     */
    private val clientReference: String
        get() = StringUtils.getClientRef(context, "")

    private val retrofitInstance by lazy {
        RetrofitClient.buildRetrofitRequest(
            true
        )
    }
    /**
     * Service, remote data source and repository are chained lazily, so none is built until the
     * first lookup or purchase.
     */
    private val cableTvService by lazy { retrofitInstance.create(CableTVService::class.java) }
    private val cableTvRemoteDataSource by lazy {
        DefaultCableTvRemoteDataSource(
            cableTvService
        )
    }
    private val cableTvRepository by lazy { DefaultCableTVRepository(cableTvRemoteDataSource) }

    /**
     * Product kind; its name is sent with the lookup and recorded as the beneficiary's assigned
     * product.
     */
    private val product = MutableLiveData<MultichoiceInteractor.MultichoiceProduct>()

    private val error = MutableLiveData<Throwable>()

    private val paymentResponse = MutableLiveData<ServiceResult>()
    private val plans = MutableLiveData<List<Bouquet>>()
    private val selectedPlan = MutableLiveData<Bouquet>()
    private val smartCardName = MutableLiveData<String>()
    private val progressDialog = MutableLiveData<Pair<Boolean, String>>()
    private val validated = MutableLiveData<Boolean>()
    /**
     * First Product of the chosen Service; its proxyCode is sent as the product code in lookups
     * and as the service in purchases.
     */
    private val _product = MutableLiveData<Product>()
    /**
     * Filled from the lookup's customer name and stored as currentName with every purchase or
     * renewal.
     */
    var customerName = ""

    val productLiveData: LiveData<MultichoiceInteractor.MultichoiceProduct>
        get() = product

    val errorWatcher: LiveData<Throwable>
        get() = error

    val paymentResponseLiveData: LiveData<ServiceResult>
        get() = paymentResponse

    val selectPlanLiveData: LiveData<Bouquet>
        get() = selectedPlan

    val iucNameLiveData: LiveData<String>
        get() = smartCardName

    val progressDialogLiveData: LiveData<Pair<Boolean, String>>
        get() = progressDialog

    val isIucValidated: LiveData<Boolean>
        get() = validated

    /**
     * Only products[0] is kept, so a Service with an empty product list throws here. A name other
     * than DSTV or GOTV leaves the product kind unchanged. Validation is reset to false each time.
     */
    override fun setService(service: Service) {
        _product.value = service.products[0]
        when (service.name) {
            "DSTV" -> {
                setProduct(MultichoiceInteractor.MultichoiceProduct.DSTV)
            }
            "GOTV" -> {
                setProduct(MultichoiceInteractor.MultichoiceProduct.GOTV)
            }
        }
        validated.value = false
    }

    override fun setProduct(product: MultichoiceInteractor.MultichoiceProduct) {
        this.product.value = product
    }

    override fun setSelectedPlan(position: Int) {
        // Yields null when no plans are set yet; an index past the end of the list throws.
        selectedPlan.value = plans.value?.get(position)
    }

    /**
     * The lookup sends the card number with the mobile channel, the proxy code and the product
     * kind name, signed and sent with the app token.
     */
    fun validateIuc(iuc: String) {
        viewModelScope.launch {
            val productCode = _product.value!!.proxyCode
            val product = product.value!!.name
            val lookUpDetails = MultichoiceLookupDetails(
                iuc,
                Channel.MOBILE.name,
                productCode,
                product
            )
            // The signature is taken over the Gson JSON of lookUpDetails, so it has to be computed
            // after every field is set.
            val signature = Util.signature(
                Gson().toJson(lookUpDetails)
            )
            val token = MyApplication.getToken()
            try {
                val response =
                    cableTvRepository.multichoiceLookUp(lookUpDetails, token, signature)

                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        lookUpResponse.value = body
                        // The bouquets are kept aside instead of being published, so plans appear
                        // only once the card is marked validated.
                        tempList = body.data.bouquets
                        val type =
                            lookUpResponse.value?.data?.bouquetCode
                                ?: ""
                        // Name and bouquet code are joined for display; with name "Name" and code
                        // "X" this gives "Name\n \n Type: X \n", and a missing code gives an empty
                        // type.
                        smartCardName.value =
                            body.data.name + "\n \n " + "Type: $type \n"
                        customerName = body.data.name
                    } else {
                        lookUpErrorResponseHandler(response)
                    }
                } else {
                    lookUpErrorResponseHandler(response)
                }
            } catch (error: Throwable) {
                // Any thrown error, such as a network failure, is turned into a user-facing
                // exception and posted to errorWatcher.
                setError(RetrofitClient.getUserFriendlyException(error))
            }
        }
    }

    /**
     * Used both for HTTP failures and for successful replies with no body. It parses the error
     * body into a lookup response whose fallback carries the HTTP message; with no error body, the
     * HTTP message alone is used.
     */
    fun lookUpErrorResponseHandler(response: Response<MultichoiceLookupResponse>) {
        val response = response.errorBody()?.let {
            RetrofitClient.generateErrorResponse(
                it,
                MultichoiceLookupResponse(
                    MultichoiceLookupData(),
                    response.message()
                )
            )
        }
            ?: MultichoiceLookupResponse(MultichoiceLookupData(), response.message())

        setError(Throwable(response.message))
    }

    /**
     * Caller supplies the month count and the total as a string, and totalAmount must parse as an
     * Int. Otherwise the catch reports a NumberFormatException through setError.
     */
    fun subscribe(iuc: String, authPin: String, phone: String, productMonths: Int, totalAmount: String) {
        viewModelScope.launch {
            try {
                val channel = Channel.MOBILE.name
                val productCode = _product.value!!.proxyCode
                val clientReference = clientReference
                val paymentMethod = PaymentMethod.CASH.paymentMethod
                val currentPlan = selectedPlan.value!!.code
                val productType = lookUpResponse.value!!.data.productCode
                val serviceLocation = PfmStateGenerator.getLocation(context)
                //retrieve IMEI number from secure storage
                val IMEI = SecureStorage.retrieve(Helper.IMEI, "")

                // A new purchase sends the selected plan's code with renew false; the product code
                // comes from the lookup, not from the chosen Service.
                val requestBody = MultichoiceTvRequestBody(
                    clientReference = clientReference,
                    code = currentPlan,
                    paymentMethod = paymentMethod,
                    phone = phone,
                    pin = authPin,
                    productCode = productType,
                    service = productCode,
                    imei = IMEI,
                    locationData = serviceLocation,
                    channel = channel,
                    productMonths = productMonths,
                    totalAmount = totalAmount,
                    renew = false
                )
                // Signed over the request body's JSON, the same way as the lookup.
                val signature = Util.signature(
                    Gson().toJson(requestBody)
                )
                val token = MyApplication.getToken()
                val response =
                    cableTvRepository.multichoiceSubPurchase(requestBody, token, signature)

                // The beneficiary record is built from the card number, the display text from the
                // lookup and the product kind name, with the caller's total as the amount.
                val item = ServiceResult.Data(
                    Beneficiary(
                        data = iuc,
                        displayInfo = smartCardName.value ?: "",
                        assignedProduct = product.value?.name ?: ""
                    ),
                    (totalAmount.toInt()),
                )
                val plan = selectedPlan.value?.amount?.toDouble()?.toInt()
                val text = selectedPlan.value?.name ?: ""
                // These entries are written before the response is checked, so they are set
                // whether the request succeeded or failed at the HTTP level.
                SecureStorage.store("currentservice", "Multichoice")
                SecureStorage.store("currentAmount", item.amount.toString())
                SecureStorage.store("currentPhone", item.beneficiary.data)
                SecureStorage.store("currentProduct", item.beneficiary.assignedProduct)
                SecureStorage.store("currentName", customerName)

                // Same branching as the lookup: only a successful reply with a body reaches
                // storeCableTvResponse; anything else goes to paymentErrorResponseHandler.
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        storeCableTvResponse(
                            body,
                            item,
                            text
                        )
                    } else {
                        paymentErrorResponseHandler(response)
                    }
                } else {
                    paymentErrorResponseHandler(response)
                }

            } catch (error: Throwable) {
                setError(RetrofitClient.getUserFriendlyException(error))
            }
        }
    }

    /**
     * Renewal takes its month count and amount from the lookup's renewal details and not from a
     * selected plan. It sends the fixed code RENEW with renew set to true.
     */
    fun renewSubscription(iuc: String, authPin: String, phone: String) {
        viewModelScope.launch {
            try {
                val channel = Channel.MOBILE.name
                val proxyCode = _product.value!!.proxyCode
                val clientReference = clientReference
                val paymentMethod = PaymentMethod.CASH.paymentMethod
                val productType = lookUpResponse.value!!.data.productCode
                val serviceLocation = PfmStateGenerator.getLocation(context)
                //retrieve IMEI number from secure storage
                val IMEI = SecureStorage.retrieve(Helper.IMEI, "")
                // Without renewal details, the request goes out with 0 months and an empty total
                // amount.
                val invoicePeriod = lookUpResponse.value?.data?.renew?.invoicePeriod ?: 0
                val outstandingAmount = lookUpResponse.value?.data?.renew?.outstandingAmount ?: ""
                val requestBody = MultichoiceTvRequestBody(
                    clientReference = clientReference,
                    code = "RENEW",
                    paymentMethod = paymentMethod,
                    phone = phone,
                    pin = authPin,
                    productCode = productType,
                    service = proxyCode,
                    imei = IMEI,
                    locationData = serviceLocation,
                    channel = channel,
                    productMonths = invoicePeriod,
                    totalAmount = outstandingAmount,
                    renew = true
                )
                val signature = Util.signature(
                    Gson().toJson(requestBody)
                )
                val token = MyApplication.getToken()
                val response =
                    cableTvRepository.multichoiceSubPurchase(requestBody, token, signature)
                // The amount is the outstanding amount parsed as an Int, or 0 when there are no
                // renewal details. A value that does not parse throws and is reported by the
                // catch.
                val item = ServiceResult.Data(
                    Beneficiary(
                        data = iuc,
                        displayInfo = smartCardName.value ?: "",
                        assignedProduct = product.value?.name ?: ""
                    ),
                    (lookUpResponse.value?.data?.renew?.outstandingAmount?.toInt() ?: 0),
                )

                // The plan name shown with the result comes from the renewal's current plan items
                // at position, or is empty when any link in the chain is null.
                val plan = lookUpResponse.value?.data?.renew?.currentPlan?.items?.get(position)?.name ?: ""
                SecureStorage.store("currentservice", "Multichoice")
                SecureStorage.store("currentAmount", item.amount.toString())
                // Unlike subscribe, the card number is stored under cardNumber instead of
                // currentPhone.
                SecureStorage.store("cardNumber", item.beneficiary.data)
                SecureStorage.store("currentProduct", item.beneficiary.assignedProduct)
                SecureStorage.store("currentName", customerName)

                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        storeCableTvResponse(
                            body,
                            item,
                            plan
                        )
                    } else {
                        paymentErrorResponseHandler(response)
                    }
                } else {
                    paymentErrorResponseHandler(response)
                }

            } catch (error: Throwable) {
                setError(RetrofitClient.getUserFriendlyException(error))
            }
        }
    }

    /**
     * Mirrors lookUpErrorResponseHandler for purchase replies: the parsed error message, or else
     * the HTTP message, is posted as a Throwable.
     */
    fun paymentErrorResponseHandler(response: Response<MultichoiceSubscriptionResponse>) {
        val errorResponse = response.errorBody()?.let {
            RetrofitClient.generateErrorResponse(
                it,
                MultichoiceSubscriptionResponse(MultichoiceSubDetails(), response.message())
            )
        }
            ?: MultichoiceSubscriptionResponse(MultichoiceSubDetails(), response.message())
        setError(Throwable(errorResponse.message))
    }

    private fun storeCableTvResponse(
        result: MultichoiceSubscriptionResponse, data: ServiceResult.Data, plans: String
    ) {
        // The response code is trimmed of surrounding whitespace and control characters, and only
        // "00" counts as approved. Both outcomes post the same MultichoiceResult. The stored
        // reason comes from result.data.message when approved and from result.message when
        // declined.
        if (result.responseCode.trim { it <= ' ' } == "00") {
            SecureStorage.store("currentApproval", "Approved")
            SecureStorage.store("currentReason", result.data.message)
            paymentResponse.value = MultichoiceResult(data, plans, result)
        } else {
            SecureStorage.store("currentApproval", "Declined")
            SecureStorage.store("currentReason", result.message)
            paymentResponse.value = MultichoiceResult(data, plans, result)
        }
        // The reference is stored for approved and declined results alike whenever data is
        // present.
        result.data?.let { SecureStorage.store("currentRef", it.reference) }
    }

    @SuppressLint("CheckResult")
    override fun subscribeWithCard(
        iucNumber: String,
        card: Card?,
        processor: DebitCardProcessor,
        phone: String,
    ) {
        // The card is charged the selected plan's amount, or 0 when no plan is selected.
        val amount =
            selectedPlan.value?.amount?.toInt() ?: 0

        // A null processor result does nothing; a stream error is posted as it is, without the
        // user-friendly conversion.
        processTransaction(processor, amount, card)
            .subscribe({ debitCardProcessorResult ->
                debitCardProcessorResult?.run {
                    // Any status other than APPROVED stops the flow, and no purchase request is
                    // sent.
                    if (result != TamsResponse.Status.APPROVED) {
                        setError(RuntimeException(message))
                    } else {
                        // Goes on to the same purchase flow used for cash, for the one month the card
                        // paid.
                        subscribe(iucNumber, processor.userPin, phone, 1, amount.toString())
                    }
                }
            }, { setError(it) })
    }

    @SuppressLint("CheckResult")
    override fun renewSubscriptionWithCard(
        iucNumber: String,
        card: Card?,
        processor: DebitCardProcessor,
        phone: String,
    ) {
        // The card is charged the lookup's outstanding amount, or 0 without renewal details.
        val amount =
            lookUpResponse.value?.data?.renew?.outstandingAmount?.toInt() ?: 0

        processTransaction(processor, amount, card)
            .subscribe({ debitCardProcessorResult ->
                debitCardProcessorResult?.run {
                    if (result != TamsResponse.Status.APPROVED) {
                        setError(RuntimeException(message))
                    } else {
                        // After approval, the renewal request goes out with the pin held by the
                        // processor.
                        renewSubscription(iucNumber, processor.userPin, phone)
                    }
                }
            }, { setError(it) })
    }

    override fun getPlans(): LiveData<List<Bouquet>> {
        return plans
    }

    override fun setPlans(plans: List<Bouquet>) {
        this.plans.value = plans
    }

    /**
     * Marking the card valid publishes the bouquets kept by the last lookup. Marking it invalid
     * discards them, so a later true publishes nothing until a new lookup runs.
     */
    override fun setSmartCardIsValidated(isValidated: Boolean) {
        validated.value = isValidated
        if (isValidated) {
            tempList?.let {
                setPlans(it)
            }
        } else {
            tempList = null
        }
    }

    override fun setError(throwable: Throwable) {
        error.value = throwable
    }

    private fun showProgressDialog(show: Boolean, message: String = "") {
        progressDialog.postValue(Pair(show, message))
    }

    /**
     * Cancelling the scope stops pending lookups and purchases, so none of them posts results
     * after the ViewModel is cleared.
     */
    override fun onCleared() {
        viewModelScope.cancel()
    }
}
