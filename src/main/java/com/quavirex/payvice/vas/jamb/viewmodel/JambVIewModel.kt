/*
 * Runs the JAMB e-PIN flow from a ViewModel. checkService looks up the product's price and code,
 * confirmCode checks a confirmation code and records the candidate's name, getPin buys the PIN,
 * and requery fetches the result of an earlier purchase. Each call builds a signed request from
 * the selected product's request code, the stored IMEI and the device location. It then shows a
 * progress message, calls the repository on a main-thread coroutine and posts either a LiveData
 * result or an error. Fields such as amount, productCode and customerName are filled by earlier
 * calls and read by later ones, so getPin's receipt carries the empty default amount and "N/A"
 * name unless checkService and confirmCode succeeded first. setProduct must come before any
 * request, since each one reads product.value's request code and sends an empty string when none
 * is set.
 */
package com.quavirex.payvice.vas.jamb.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.quavirex.payvice.airtime.data_.model.DataModel
import com.quavirex.payvice.commons.Service
import com.quavirex.payvice.commons.ServiceResult
import com.quavirex.payvice.commons.results.JambResult
import com.quavirex.payvice.data.repository.jamb.DefaultJambRepository
import com.quavirex.payvice.data.source.remote.jamb.DefaultJambRemoteDataSource
import com.quavirex.payvice.network.Channel
import com.quavirex.payvice.network.PaymentMethod
import com.quavirex.payvice.network.client.RetrofitClient
import com.quavirex.payvice.network.client.model.Error
import com.quavirex.payvice.network.service.JambService
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PfmStateGenerator
import com.quavirex.payvice.util.StringUtils
import com.quavirex.payvice.util.generateSignatureAndToken
import com.quavirex.payvice.vas.jamb.model.ConfirmCode
import com.quavirex.payvice.vas.jamb.model.ConfirmCodeResponse
import com.quavirex.payvice.vas.jamb.model.GeneretePin
import com.quavirex.payvice.vas.jamb.model.GeneretePinResponse
import com.quavirex.payvice.vas.jamb.model.Lookup
import com.quavirex.payvice.vas.jamb.model.LookupResponse
import com.quavirex.payvice.vas.jamb.model.Requery
import com.quavirex.payvice.vas.jamb.model.RequeryResponse
import com.quavirex.payviceforagents.viewModelEvents.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar

private const val CHECKING_CONFIRMATION_CODE = "Checking Confirmation Code"

private const val CHECKING_SERVICE_STATUS = "Checking Service Status"

private const val REQUIRING = "Requiring"

private const val OBTAINING_PIN = "Obtaining Pin"

class JambVIewModel(private val context: Context) : ViewModel(), JambViewModelEvent {



    /**
     * Set only by the saveGeneratedPinResponse extensions: true when data.error is false and
     * data.responseCode trims to "00", false in every other case.
     */
    var isApproved = false
    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and Dispatchers.Main lets
     * the coroutines assign LiveData values directly; onCleared cancels this scope.
     */
    var viewmodelScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Computed anew on each read, so every getPin call sends its own client reference.
     */
    private val clientReference: String
        get() = StringUtils.getClientRef(context, "")

    /**
     * Built on first use of jambRepository, through the lazy chain retrofitInstance,
     * airtimeService, jambRemoteDataSource, jambRepository.
     */
    private val retrofitInstance by lazy { RetrofitClient.buildRetrofitRequest(true) }
    private val airtimeService by lazy { retrofitInstance.create(JambService::class.java) }


    private val jambRemoteDataSource by lazy { DefaultJambRemoteDataSource(airtimeService) }
    private val jambRepository by lazy { DefaultJambRepository(jambRemoteDataSource) }

    private var serviceLookupData_ = MutableLiveData<Event<LookupResponse>>()
    private var confirmCodeData_ = MutableLiveData<Event<ConfirmCodeResponse>>()
    var pinGenerationData_ = MutableLiveData<ServiceResult>()
    private val simpleDateFormat = SimpleDateFormat("dd MMMM, yyyy hh:mm:ss a")
    /**
     * Starts as the ViewModel's creation time in the pattern above, and requery replaces it with
     * the server's date string whenever a body arrives.
     */
    var date = simpleDateFormat.format(Calendar.getInstance().time)

    var requeryData_ = MutableLiveData<ServiceResult>()

    val error = MutableLiveData<Throwable>()

    /**
     * Holds the product chosen through setProduct; every request body takes its requestCode from
     * here, and the receipt takes its category name from here.
     */
    private val product = MutableLiveData<Service.Product>()

    /**
     * Cleared to null by setProduct whenever a different product is chosen.
     */
    private val planList =
        MutableLiveData<List<DataModel.DataResponseElements>>()

    /**
     * Pairs of (show, message) for the progress dialog, exposed read-only as progressDialog_.
     */
    private val progressDialog= MutableLiveData<Pair<Boolean, String>>()

    val serviceLookupData: LiveData<Event<LookupResponse>> get() = serviceLookupData_
    val confirmCodeData: LiveData<Event<ConfirmCodeResponse>> get() = confirmCodeData_
    val pinGenerationData: LiveData<ServiceResult> get() = pinGenerationData_
    val requeryData: LiveData<ServiceResult> get() = requeryData_

    val progressDialog_: LiveData<Pair<Boolean, String>> get() = progressDialog

    var amount = ""
    var confirmationCode = ""
    var phoneNumber = ""
    var productCode = ""
    /**
     * Stays "N/A" until confirmCode or requery builds a name; the RequeryResponse receipt leaves
     * out the Name row while it still has this value.
     */
    var customerName = "N/A"
    var subMerchant = ""
    var serviceType = " ${PaymentMethod.NQR} Payment"
    var prodCode = ""
    var statusMessage = ""
    var status = ""
    var reference = ""
    var sequence = ""
    var pin = ""
    /**
     * Insertion-ordered, so receipt rows print in the order they are put; each
     * saveGeneratedPinResponse call replaces it with a new map.
     */
    var messaeToPrint: LinkedHashMap<String, String> = linkedMapOf()
    var paymentMethod = ""
    var email = ""


    /**
     * On a "00" response, stores the selling price in amount and the product code in productCode,
     * which getPaymentRequestBodyAndCoreDetails later sends.
     */
    fun checkService() {
        val channel = Channel.MOBILE.name
        val requestCode = product.value?.requestCode ?: ""
        val imei = SecureStorage.retrieve(Helper.IMEI, "")
        val location = PfmStateGenerator.getLocation(context)


        val requestBody = Lookup(channel, location, imei, service = requestCode)
        // The pair is read as signature first and token second, while the repository takes them in
        // token, signature order.
        val tokenandsignature = generateSignatureAndToken(requestBody)
        val signature = tokenandsignature.first
        val token = tokenandsignature.second

        // Shown before the coroutine starts and hidden as soon as the call returns, before the
        // body is examined.
        showProgress(true, "Checking Service Status")

        viewmodelScope.launch {
            try {
                val response = jambRepository.LookupService(requestBody, token, signature)
                showProgress(false)
                val body = response.body()
                if (body != null) {
                    if (response.isSuccessful) {
                        // Trimming lets a code padded with spaces, such as " 00 ", still count as
                        // success.
                        if (body.responseCode.trim() == "00") {
                            amount = body.data.data.sellingPrice
                            productCode = body.data.productCode

                            serviceLookupData_.value = Event(body)
                        } else {
                            setErrorState(body.message)
                        }
                    } else {
                        setErrorState(body.message)

                    }
                } else {
                    // A null body means an error status, so the error body is parsed as a
                    // LookupResponse; if the parsed message is null, nothing is posted.
                    val errorResp = getActualResponseFromErrorBody(response) as LookupResponse?
                    if (errorResp != null) {

                        // the error body is parsed as the normal response type
                        errorResp.message?.let { setErrorState(it, response.message()) }
                    }
                }
            } catch (ex: Throwable) {
                // Network or parsing exceptions are mapped by
                // RetrofitClient.getUserFriendlyException and then posted through setError.
                val error = RetrofitClient.getUserFriendlyException(ex)
                setError(error)
            }
        }
    }

    /**
     * Wraps the server message in a Throwable and posts it through setError, so the screen's error
     * observer shows that text.
     */
    private fun setErrorState(message: String, alterNativeMessage: String = "Server Error") {
        setError(Throwable(message))
    }

    /**
     * Copies the response status into the ViewModel fields and rebuilds the receipt in a fixed
     * order. The trailing spaces in keys such as "Name " are part of the printed labels.
     */
    fun GeneretePinResponse.saveGeneratedPinResponse(): Map<String, String> {
        statusMessage = message
        messaeToPrint = linkedMapOf()
        // Example: data.error false with responseCode " 00" gives true; data.error true gives
        // false whatever the code is.
        isApproved = if (!data.error) data.responseCode.trim() == "00" else false
        status = data.message
        sequence = data.sequence.toString()
        reference = data.reference.toString()

        messaeToPrint.put("Name ", customerName)
        messaeToPrint.put("Payment Type", paymentMethod)
        // amount is the selling price stored by checkService, prefixed with a currency sign.
        messaeToPrint.put("Amount", "\u20A6 $amount")
        messaeToPrint.put("Sequence", sequence)
        // Falls back to "JAMB" when no product has been set.
        messaeToPrint.put("E-PIN Category ", product.value?.name ?: "JAMB")
        messaeToPrint.put("Reference", reference)
        messaeToPrint.put("Confirmation Code ", confirmationCode)
        messaeToPrint.put("Phone ", phoneNumber)
        messaeToPrint.put("Email ", email)


        return messaeToPrint

    }
    /**
     * Builds the shorter requery receipt. On requery's success path customerName was just built
     * from the body, so the Name row appears there.
     */
    fun RequeryResponse.saveGeneratedPinResponse(): Map<String, String> {
        statusMessage = message
        messaeToPrint = linkedMapOf()
        isApproved = if (!data.error) data.responseCode.trim() == "00" else false
        status = data.message
        sequence = data.sequence.toString()
        reference = data.reference.toString()
        if (customerName != "N/A") {

            messaeToPrint.put("Name ", customerName)
        }
        messaeToPrint.put("Confirmation Code ", confirmationCode)

        messaeToPrint.put("E-PIN Category ", product.value?.name ?: "JAMB")

        messaeToPrint.put("Phone ", phoneNumber)
        // Putting a key that is already present replaces its value without moving it, so the map
        // ends with three rows, or four when Name is included.
        messaeToPrint.put("Confirmation Code ", confirmationCode)

        messaeToPrint.put("Phone ", phoneNumber)





        return messaeToPrint

    }
    /**
     * Reads the error body with Retrofit's converter for T. If there is no error body or conversion
     * fails, an Error.ServerError built from the HTTP message is used in its place.
     */
    private inline fun <reified T> getActualResponseFromErrorBody(response: Response<T>): T {
        val errBody = response.errorBody()
        // Asks the shared Retrofit builder for its converter to T, passing no annotations.
        val good = RetrofitClient.retrofitBuilder.responseBodyConverter<T>(T::class.java, arrayOfNulls<Annotation>(0))
        // If there is no error body, or conversion throws, an Error.ServerError carrying the HTTP
        // status message is used instead.
        val errorObject = try {
            errBody?.let { good.convert(it) }
        } catch (error: Throwable) {
            error.printStackTrace()
            null
        } ?: Error.ServerError(response.message())

        // The Gson round trip turns either object into T. Only fields whose JSON names match T's
        // are filled; others stay null, which is why callers null-check message.
        val gson = Gson()
        val json = gson.toJson(errorObject)
        return gson.fromJson(json, T::class.java)
    }

    /**
     * On a "00" response, records the confirmation code and the candidate's full name for later
     * receipts. Nothing is stored on failure.
     */
    fun confirmCode(confirmationCode: String) {
        val channel = Channel.MOBILE.name
        val requestCode = product.value?.requestCode ?: ""
        val imei = SecureStorage.retrieve(Helper.IMEI, "")
        val location = PfmStateGenerator.getLocation(context)
        val requestBody = ConfirmCode(channel, confirmationCode, location, imei, service = requestCode)
        val tokenandsignature = generateSignatureAndToken(requestBody)
        val signature = tokenandsignature.first
        val token = tokenandsignature.second
        showProgress(true, "Checking Confirmation Code")

        viewmodelScope.launch {
            try {

                val response = jambRepository.confirmCode(requestBody, token, signature)
                showProgress(false)
                // Unlike checkService, this checks the HTTP status first; both a failed status and
                // a successful status with an empty body go through error-body parsing.
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        if (body.responseCode.trim() == "00") {
                            val data = body.data.detail
                            // The qualifier is needed because the parameter of the same name
                            // shadows the field.
                            this@JambVIewModel.confirmationCode = confirmationCode
                            // Parts are joined with single spaces, so an empty middle name gives
                            // two spaces, e.g. "ADA" + "" + "OBI" becomes "ADA  OBI".
                            customerName = data.firstName + " " + data.middleName + " " + data.surname
                            confirmCodeData_.value = Event(body)
                        } else {
                            setErrorState(body.message)

                        }
                    } else {
                        val errorResp = getActualResponseFromErrorBody(response) as ConfirmCodeResponse?
                        if (errorResp != null) {

                            // the error body is parsed as the normal response type
                            errorResp.message?.let { setErrorState(it, response.message()) }
                        }
                    }

                } else {

                    val errorResp = getActualResponseFromErrorBody(response) as ConfirmCodeResponse?
                    if (errorResp != null) {

                        // the error body is parsed as the normal response type
                        errorResp.message?.let { setErrorState(it, response.message()) }
                    }
                }

            } catch (ex: Throwable) {
                val error = RetrofitClient.getUserFriendlyException(ex)
                setError(error)
            }
        }
    }

    /**
     * Stores the confirmation code and phone number before the call, so they are kept even when
     * the requery fails.
     */
    fun requery(phoneNumber: String, confirmationCode: String) {
        val requestBody = getRequeryRequestBodyAndCoreDetails(phoneNumber, confirmationCode)
        this.confirmationCode = confirmationCode
        this.phoneNumber = phoneNumber
        val tokenandsignature = generateSignatureAndToken(requestBody.first)
        val signature = tokenandsignature.first
        val token = tokenandsignature.second

        showProgress(true, "Requiring")

        viewmodelScope.launch {
            try {
                val response = jambRepository.requery( requestBody.first, token, signature)
                showProgress(false)
                val body = response.body()
                if (body != null) {
                    // Updated before success is checked, so declined responses also replace the
                    // stored date.
                    date = body.data.date
                    if (response.isSuccessful) {
                        if (body.responseCode.trim() == "00") {
                            this@JambVIewModel.phoneNumber = phoneNumber
                            val data = body.data.detail
                            // The requery detail uses capitalised field names, unlike
                            // confirmCode's detail.
                            customerName = data.FirstName + " " + data.MiddleName + " " + data.Surname
                            val value = body.saveGeneratedPinResponse()
                            // The approved amount comes from the response detail, while the
                            // declined branches use the stored amount field.
                            val resultData = ServiceResult.MappedData(
                                value, "${body.data.detail.Amount}",
                                "Approved",
                            )

                            // value refers to the map held in messaeToPrint, so these rows go into
                            // that same object after MappedData receives it.
                            messaeToPrint.put("Pin", "${body.data.detail.PIN}")
                            messaeToPrint.put("TransactionStatus", "Approved")

                            requeryData_.value = JambResult(
                                resultData,
                                body.responseCode,
                                body.message
                            )

                            // Each branch that received a body records JAMB as the current
                            // service.
                            SecureStorage.store("currentservice", "JAMB")

                        } else {
                            val value = body.saveGeneratedPinResponse()
                            val resultData = ServiceResult.MappedData(
                                value, amount,
                                "declined",
                            )

                            messaeToPrint.put("TransactionStatus", "declined")
                            requeryData_.value = JambResult(resultData, body.responseCode, body.message)

                            SecureStorage.store("currentservice", "JAMB")
                        }


                    } else {
                        // A body that came with a failed status is reported as declined, with the
                        // same receipt handling.
                        val value = body.saveGeneratedPinResponse()
                        val resultData = ServiceResult.MappedData(
                            value, amount,
                            "declined",
                        )

                        messaeToPrint.put("TransactionStatus", "declined")
                        requeryData_.value = JambResult(resultData, body.responseCode, body.message)

                        SecureStorage.store("currentservice", "JAMB")
                    }
                } else {
                    val errorResp =
                        getActualResponseFromErrorBody(response) as RequeryResponse?
                    if (errorResp != null) {

                        // the error body is parsed as the normal response type
                        errorResp.message?.let { setErrorState(it, response.message()) }
                    }
                }

            } catch (ex: Throwable) {
                val error = RetrofitClient.getUserFriendlyException(ex)
                setError(error)
            }
        }
    }

    /**
     * Stores the email, code, phone and payment method before the call, so the receipt built
     * afterwards shows these values.
     */
    fun getPin(
            paymentMethod: String,
            phoneNumber: String,
            confirmationCode: String,
            email: String,
            encryptedPin: String
    ) {
        val requestBody =
                getPaymentRequestBodyAndCoreDetails(paymentMethod, phoneNumber, confirmationCode, email, encryptedPin)
        this.email = email
        this.confirmationCode = confirmationCode
        this.phoneNumber = phoneNumber
        val tokenandsignature = generateSignatureAndToken(requestBody.first)
        val signature = tokenandsignature.first
        val token = tokenandsignature.second
        this.paymentMethod = paymentMethod

        showProgress(true, "Obtaining Pin")

        viewmodelScope.launch {
            try {
                val response = jambRepository.generetePin( requestBody.first, token, signature)
                showProgress(false)

                val body = response.body()

                if (body != null) {
                    if (response.isSuccessful) {
                        // Only a trimmed "00" code is treated as approved and adds the PIN row.
                        // Any other code, or a failed status, posts a declined result built from
                        // the same receipt.
                        if (body.responseCode.trim() == "00") {
                            this@JambVIewModel.phoneNumber = phoneNumber
                            val value = body.saveGeneratedPinResponse()


                            val resultData = ServiceResult.MappedData(
                                            value, amount,
                                            "Approved",
                                    )

                            messaeToPrint.put("Pin", "${body.data.detail.PIN}")
                            messaeToPrint.put("TransactionStatus",
                                    "Approved")

                            pinGenerationData_.value = JambResult(resultData, body.responseCode, body.message)

                        } else {

                            val value = body.saveGeneratedPinResponse()


                            val resultData = ServiceResult.MappedData(
                                            value, amount,
                                            "declined",
                                    )

                            messaeToPrint.put("TransactionStatus",
                                    "declined",
                            )

                            pinGenerationData_.value = JambResult(resultData, body.responseCode, body.message)
                        }


                    } else {


                        val value = body.saveGeneratedPinResponse()


                        val resultData = ServiceResult.MappedData(
                                value, amount,
                                "declined",
                        )

                        messaeToPrint.put("TransactionStatus",
                                "declined",
                        )


                        pinGenerationData_.value = JambResult(resultData, body.responseCode, body.message)

                    }

                } else {
                    Log.e("Result is empty ", "Here ")

                    // Without a body, the error body is parsed as a GeneretePinResponse and its
                    // message, if any, is posted as an error.
                    val errorResp =
                            getActualResponseFromErrorBody(response) as GeneretePinResponse?
                    if (errorResp != null) {

                        // the error body is parsed as the normal response type
                        errorResp.message?.let { setErrorState(it, response.message()) }
                    }
                }

            } catch (ex: Throwable) {
                val error = RetrofitClient.getUserFriendlyException(ex)
                setError(error)
            } finally {

            }
        }
    }

    /**
     * Builds the purchase body. The second element of the returned pair is always null.
     */
    fun getPaymentRequestBodyAndCoreDetails(
            paymentMethod: String,
            phoneNumber: String,
            confirmationCode: String,
            email: String,
            encryptedPin: String
    ): Pair<GeneretePin, String?> {
        val channel = Channel.MOBILE.name
        val requestCode = product.value?.requestCode ?: ""

        // Reading the getter once gives this request a single fresh client reference.
        val clientReference = clientReference

        // The payment method is sent lower-cased, e.g. "CASH" becomes "cash".
        val lowerCasePaymentMethod = paymentMethod.toLowerCase()

        // Empty until checkService has succeeded.
        val productCode = productCode
        val imei = SecureStorage.retrieve(Helper.IMEI, "")
        val location = PfmStateGenerator.getLocation(context)

        val body = GeneretePin(channel, clientReference, confirmationCode, phoneNumber, email, lowerCasePaymentMethod, encryptedPin, location, imei, productCode = productCode, service = requestCode)

        return Pair(body, null)
    }

    /**
     * Builds the requery body, which has no client reference or payment fields; the second element
     * of the pair is always null.
     */
    fun getRequeryRequestBodyAndCoreDetails(
            phoneNumber: String,
            confirmationCode: String
    ): Pair<Requery, String?> {
        val channel = Channel.MOBILE.name
        val requestCode = product.value?.requestCode ?: ""


        val imei = SecureStorage.retrieve(Helper.IMEI, "")
        val location = PfmStateGenerator.getLocation(context)

        val body = Requery(channel,  confirmationCode,phoneNumber, location, imei, service = requestCode)

        return Pair(body, null)
    }



    override fun setProduct(product: Service.Product) {
        // we want to guarantee once they are not the same that the current datalist has to be null and ready to be downloaded
        if (this.product.value != product) {
            planList.value = null
        }

        this.product.value = product
    }

    /**
     * Prints the stack trace and posts the throwable for the screen's error observer.
     */
    override fun setError(throwable: Throwable) {
        throwable.printStackTrace()
        error.value = throwable

    }

    override fun showProgress(show: Boolean, message: String) {
        progressDialog.value = Pair(show, message)
    }

    override fun onSetProduct(): LiveData<Service.Product> {
        return product
    }

    override fun onError(): LiveData<Throwable> {
        return error
    }

    override fun onProgressUpdate(): LiveData<Pair<Boolean, String>> {
        // Logs the LiveData object's toString, not its current value.
        Log.e("Here ", progressDialog_.toString())
        return progressDialog_
    }

    /**
     * Cancelling the scope stops pending calls from posting results after the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        viewmodelScope.cancel()
    }
}
