/*
 * Runs the NQR payment flow for a screen and reports each step through LiveData. validateQrCode
 * turns a scanned code into a signed request and publishes either the validated response or an
 * error event. The caller then passes that response to setValidationResult, which copies amount,
 * merchant names and product code into fields. subscribe builds the payment request from those
 * fields and from pin, then fills status, reference, sequence and the receipt map before
 * publishing the payment details. All requests run in a scope on the main dispatcher, and that
 * scope is cancelled in onCleared.
 */
package com.quavirex.payvice.vas.nqr.viewmodel

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.quavirex.payvice.activities.MyApplication
import com.quavirex.payvice.data.repository.nqr.DefaultNQRRepository
import com.quavirex.payvice.data.source.remote.nqr.DefaultNQRDataSource
import com.quavirex.payvice.network.Channel
import com.quavirex.payvice.network.PaymentMethod
import com.quavirex.payvice.network.Util
import com.quavirex.payvice.network.client.RetrofitClient
import com.quavirex.payvice.network.service.NQRServices
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.SingleImageTitleObject
import com.quavirex.payvice.vas.cabletv.model.CableTVModel
import com.quavirex.payvice.vas.nqr.model.NQRModel
import com.quavirex.payviceforagents.viewModelEvents.Event

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import retrofit2.Response

class NQRViewModel : ViewModel(),NQRViewModelActions{

    /**
     * Written only by setPaymentResult, and true only when the payment details carry error false
     * and a response code of "00".
     */
    var isApproved =false
    var code = ""

    /**
     * SupervisorJob keeps a failed launch from cancelling the other requests. This member scope
     * shadows the library viewModelScope extension, so it is the one onCleared cancels.
     */
    val job = SupervisorJob()
    /**
     * Dispatchers.Main makes the direct LiveData.value assignments inside the launched blocks
     * legal.
     */
    val viewModelScope = CoroutineScope(job + Dispatchers.Main)

    /**
     * The lazy chain builds Retrofit, service, data source and repository only on the first
     * network call.
     */
    private val retrofitInstance by lazy {
        RetrofitClient.buildRetrofitRequest(
            true
        )
    }

    private val nqrService by lazy { retrofitInstance.create(NQRServices::class.java) }

    private val nqrDataSource by lazy { DefaultNQRDataSource(nqrService) }

    private val nqrRepository by lazy { DefaultNQRRepository(nqrDataSource) }

    private var valdationResponse: MutableLiveData<NQRModel.ValidationResponse> = MutableLiveData()
    private val progressDialog: MutableLiveData<Pair<Boolean, String>> = MutableLiveData()
    private val paymentResponse: MutableLiveData<NQRModel.PaymentResponseDetails> = MutableLiveData()
    private val error: MutableLiveData<Event<Throwable>> = MutableLiveData()
    private val custombundles : MutableLiveData<List<SingleImageTitleObject>> = MutableLiveData()

    private val bundles: MutableLiveData<List<CableTVModel.StartimeBouquet>> = MutableLiveData()


    /**
     * Read once when the ViewModel is built, with "" as the default. The getters below return this
     * snapshot, so later changes in SecureStorage are not seen here.
     */
    private val userName: String =
        SecureStorage.retrieve(Helper.USERNAME, "")
    private val userId: String =
        SecureStorage.retrieve(Helper.USER_ID, "")
    private val balance: String =
        SecureStorage.retrieve(Helper.BALANCE, "")

    var amt = ""
    var subMerchant = ""
    var serviceType = " " + PaymentMethod.NQR + " Payment"
    var merchant=""
    var prodCode = ""
    var statusMessage = ""
    var status = ""
    var reference = ""
    var sequence = ""
    /**
     * The caller must set this before subscribe, which sends it as is.
     */
    var pin = ""

    /**
     * Receipt lines keyed by label. Each payment result overwrites the same seven keys.
     */
    var messaeToPrint = hashMapOf<String, String>()

    val lvalidationResponse: LiveData<NQRModel.ValidationResponse>
        get() = valdationResponse

    val progressDialogLiveData: LiveData<Pair<Boolean, String>>
        get() = progressDialog

    val paymentResponseLiveData: LiveData<NQRModel.PaymentResponseDetails>
        get() = paymentResponse

    val errorWatcher: LiveData<Event<Throwable>>
        get() = error

    val customBundlesLiveData: LiveData<List<SingleImageTitleObject>>
        get() = custombundles

    /**
     * Each error is wrapped in a new Event. It must be called on the main thread because it
     * assigns value directly.
     */
    override fun setError(throwable: Throwable) {
        error.value = Event(throwable)
    }

    override fun validateQrCode(qrCode: String) {
        viewModelScope.launch {
            try {
                showProgressDialog(true, "Verifying QR Code")

                val validationModel= NQRModel.ValidationRequest(qrCode,Channel.MOBILE.name)
                val bundleData = Gson().toJson(validationModel)
                // The signature is computed over the exact JSON of the request model. The
                // repository receives the model itself together with that signature and the token.
                val signature = Util.signature(bundleData)
                val token = MyApplication.getToken()

                val result =
                    nqrRepository.validateCode(
                        validationModel,
                        token,signature

                    )

                showProgressDialog(false)

                if (result.isSuccessful) {
                    //success
                    val data = result.body()
                    data?.let {
                        // only control characters are stripped from the response code
                        if (it.responseCode.trim { char -> char < ' ' } == "00" && it.data?.error == false)  {
                            valdationResponse.value=it
                        }else{
                            setError( Throwable(it.message))
                        }
                    } ?: lookUpErrorResponseHandler(result)
                }
                else {
                    lookUpErrorResponseHandler(result)
                }
            } catch (exception: Throwable) {
                setError(RetrofitClient.getUserFriendlyException(exception))
            }
        }
    }

    fun getUserName(): String {
        return userName
    }

    fun getUserId(): String {
        return userId
    }

    fun getBalance(): String {
        return balance
    }

    /**
     * Starts from a default response that carries the HTTP status message. It lets
     * generateErrorResponse fill it from the error body, and falls back to the default when that
     * returns null. Only the resulting message reaches the UI, as an error event.
     */
    fun lookUpErrorResponseHandler(response : Response<NQRModel.ValidationResponse>){
        val errorBody = response.errorBody()
        var errorResponse = NQRModel.ValidationResponse(data = NQRModel.ValidationResponseDetails(),message = response.message())
        errorResponse = RetrofitClient.generateErrorResponse(
            errorBody,
            errorResponse
        ) ?: NQRModel.ValidationResponse(data = NQRModel.ValidationResponseDetails(),message =response.message())
        setError( Throwable(errorResponse.message))
    }

    /**
     * Unlike the validation handler, it raises no error event. The parsed or default response goes
     * through setPaymentResult, so the receipt fields and isApproved are set from whatever details
     * it holds.
     */
    fun paymentErrorResponseHandler(response : Response<NQRModel.PaymentResponse>, throwable: Throwable = Throwable()): NQRModel.PaymentResponse {
       val errorBody = response.errorBody()
        var errorResponse = NQRModel.PaymentResponse(data = NQRModel.PaymentResponseDetails(),message = response.message())
        errorResponse = RetrofitClient.generateErrorResponse(
               errorBody,
               errorResponse
           ) ?: NQRModel.PaymentResponse(data = NQRModel.PaymentResponseDetails(),message =response.message())

        setPaymentResult(errorResponse)
        return errorResponse
    }

    /**
     * When data is null, the fields keep values from any earlier validation. subscribe depends on
     * amt and prodCode set here.
     */
    fun setValidationResult(validationDetails: NQRModel.ValidationResponse) {
        validationDetails.data?.let {
            amt = it.amount
            subMerchant = it.subMerchantName.toString()
            merchant = it.merchantName.toString()
            prodCode =it.productCode
        }
    }



    /**
     * Member extension: message and data come from the response receiver, while the assigned
     * fields belong to the ViewModel. Here trim() also strips spaces, so error false with " 00 "
     * is approved, while error false with "51" gives "Payment UnSuccessful".
     */
    fun NQRModel.PaymentResponse.setPaymentResult(){
        statusMessage = message
        isApproved = data.error == false && data.responseCode.trim() == "00"
        status =if(isApproved){ "Payment Successful"}
        else{"Payment UnSuccessful"}
        sequence =data.sequence.toString()
        reference = data.reference.toString()

        messaeToPrint["Payment Type"] = "NQR"
        // With amt "500", the line reads the currency sign, a space and then 500.
        messaeToPrint["Amount"] = "\u20a6 " + amt
        messaeToPrint["Transaction Status"] = status
        messaeToPrint["Merchant Name"] = merchant
        messaeToPrint["Sub Merchant Name"] = subMerchant
        messaeToPrint["Reference"] = reference
        messaeToPrint["Sequence"] = sequence
    }

    @JvmName("setPaymentResultOf") // the extension above has the same JVM signature
    private fun setPaymentResult(result : NQRModel.PaymentResponse){
        result.setPaymentResult()
    }

    /**
     * Requires setValidationResult and pin to have been set first, otherwise amount and product
     * code go out empty. The amount is trimmed before sending.
     */
    fun subscribe(clientReference:String, location:String){
        viewModelScope.launch {
            try {
                showProgressDialog(true, "Making payment")
                val paymentRequest =NQRModel.PaymentRequest(clientReference= clientReference,
                    channel = Channel.MOBILE.name,paymentMethod = PaymentMethod.NQR.paymentMethod,
                    pin= pin,productCode = prodCode,
                    amount = amt.trim(),gps = location)



                val paymentRequestData = Gson().toJson(paymentRequest)
                val signature = Util.signature(paymentRequestData)
                val token = MyApplication.getToken()

                val result =
                    nqrRepository.makePayment(
                        paymentRequest,
                        token,signature
                    )
                Log.e("response ", result.toString())

                showProgressDialog(false, "")

                if (result.isSuccessful) {
                    //success
                    val data = result.body()
                    Log.e("result ",Gson().toJson(data))
                    data?.let {
                        // Both outcomes fill the receipt and publish the details. isApproved and
                        // status are what tell success from failure.
                        if (!it.data.error) {
                            setPaymentResult(it)
                            paymentResponse.value = it.data
                        }else{
                            setPaymentResult(it)
                            paymentResponse.value = it.data
                            Log.e(" paymentResponse.value ",Gson().toJson( paymentResponse.value))
                        }
                    } ?:run {
                        // An empty body is sent through the payment error handler, so observers
                        // still receive details.
                        paymentResponse.value = paymentErrorResponseHandler(result).data

                    }
                } else {
                    paymentResponse.value = paymentErrorResponseHandler(result).data
                }
            } catch (exception: Throwable) {
                Log.e("throwable",Gson().toJson(exception.message))
                setError(RetrofitClient.getUserFriendlyException(exception))
            }
        }
    }

 /**
  * postValue can be called from any thread and is delivered later on the main thread. When several
  * posts are queued, only the newest pair is delivered.
  */
 private fun showProgressDialog(showProgressDialog: Boolean, message: String = "") {
        progressDialog.postValue(Pair(showProgressDialog, message))
    }
    /**
     * Cancelling the scope stops in-flight requests, so their results are not delivered after the
     * ViewModel is cleared.
     */
    override fun onCleared() {
        viewModelScope.cancel()
    }

}
