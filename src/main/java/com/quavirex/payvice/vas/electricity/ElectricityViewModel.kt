/*
 * Looks up electricity meters and buys units, publishing each result or failure as LiveData for
 * the screen to observe. Each call builds a request model, serialises it with Gson, signs that
 * JSON through Util.signature and passes the request, the app token and the signature to the
 * repository. The repository sits at the end of a lazy chain: Retrofit, then the service, then the
 * remote data source, so none of these exist until the first call. Work runs in a scope of its own
 * on the main dispatcher, which is cancelled in onCleared.
 */
package com.quavirex.payvice.vas.electricity

import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.quavirex.payvice.activities.MyApplication
import com.quavirex.payvice.data.repository.electricity.DefaultElectricityRepository
import com.quavirex.payvice.data.source.remote.electricity.DefaultElectricityRemoteDataSource
import com.quavirex.payvice.network.Util
import com.quavirex.payvice.network.client.RetrofitClient
import com.quavirex.payvice.network.service.ElectricityService
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PfmStateGenerator
import com.quavirex.payvice.util.StringUtils
import com.quavirex.payvice.vas.electricity.model.ElectricityModel

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import retrofit2.Response
import retrofit2.Retrofit

class ElectricityViewModel(private val context: Context) : ViewModel() {
    /** Job and Dispatcher  */
    val job: CompletableJob = SupervisorJob()
    /**
     * Dispatchers.Main lets the coroutines assign LiveData.value directly. SupervisorJob keeps one
     * failed child from cancelling its siblings.
     */
    val viewModelScope = CoroutineScope(job + Dispatchers.Main)
    /**
     * Computed anew on each read, so every makePayment call sends its own client reference.
     */
    private val clientReference: String
        get() = StringUtils.getClientRef(context, "")

    //Data Source classes
    private val retrofitInstance: Retrofit by lazy {
        // Built on first access only, which happens when validateMeterNumber or makePayment first
        // reaches the repository.
        RetrofitClient.buildRetrofitRequest(
            true
        )
    }

    private val electricityService: ElectricityService by lazy {
        retrofitInstance.create(
            ElectricityService::class.java
        )
    }

    private val electricityRemoteDataSource: DefaultElectricityRemoteDataSource by lazy {
        DefaultElectricityRemoteDataSource(
            electricityService
        )
    }
    /**
     * The last link of the lazy chain; reading it forces the data source, the service and Retrofit
     * into being.
     */
    private val electricityRepository: DefaultElectricityRepository by lazy {
        DefaultElectricityRepository(
            electricityRemoteDataSource
        )
    }

    // LiveData
    private val error = MutableLiveData<Throwable>()
    /**
     * Each holder keeps only the latest response, so a new call replaces what observers saw
     * before.
     */
    private var mPaymentResponse = MutableLiveData<Response<ElectricityModel.PaymentResponse>>()
    private var mValidationResponse = MutableLiveData<Response<ElectricityModel.MeterLookupResponse>>()

    /**
     * Getter Methods
     */
    val errorWatcher: LiveData<Throwable>
        get() {
            return error
        }

    val lPaymentResponse: LiveData<Response<ElectricityModel.PaymentResponse>>
        get() {
            return mPaymentResponse
        }

    val lValidationResponse: LiveData<Response<ElectricityModel.MeterLookupResponse>>
        get() {
            return mValidationResponse
        }


    /**
     * Returns the launched Job so a caller can cancel or join the lookup.
     */
    fun validateMeterNumber(meter: String, accountType: String, service: String, amount: String, channel: String): Job =
        viewModelScope.launch {
            try {
                val validator: ElectricityModel.MeterLookupRequest =
                    ElectricityModel.MeterLookupRequest(meter, accountType, service, amount, channel)
                // The signature is built from the same request object that is sent, so the
                // request must not change after this point.
                val signature: String = Util.signature(Gson().toJson(validator))
                mValidationResponse.value =
                    electricityRepository.lookUpMeterNumber(validator, MyApplication.getToken(), signature)

            } catch (e: Throwable) {
                Log.e("Now now  >>>>>>>>> ", "Here ")
                // Any Throwable from building, signing or the repository call lands here. Both
                // operations share this LiveData, so an observer cannot tell which one failed.
                error.value = e
            }

        }

    fun makePayment(service: String, productCode: String, phone: String, paymentMethod: String, pin: String): Job = viewModelScope.launch {
        try {
            // Copying the property into a local runs its getter once, so this request carries a
            // single reference.
            val clientReference = clientReference
            val location = PfmStateGenerator.getLocation(context)
            // Falls back to an empty string when no IMEI entry is stored.
            val mobileSerial = SecureStorage.retrieve(Helper.IMEI, "")

            val paymentRequest = ElectricityModel.PaymentRequest(
                    service,
                    productCode,
                    paymentMethod,
                    phone,
                    pin,
                    mobileSerial,
                    location,
                    clientReference
            )
            // Gson serialises the request's fields, so renaming or adding a field changes the
            // signed text.
            val signature: String = Util.signature(Gson().toJson(paymentRequest))
            mPaymentResponse.value =
                electricityRepository.purchaseUnits(paymentRequest, MyApplication.getToken(), signature)
        } catch (e: Throwable) {
            error.value = e
        }
    }


    override fun onCleared() {
        // Cancelling stops in-flight calls, so they cannot post results after the ViewModel is
        // cleared.
        viewModelScope.cancel()
    }

}
