/*
 * Turns RegistrationView callbacks into LiveData streams for the registration screen: progress,
 * field validation failures, a referral code to display, success and errors. All field validation
 * failures share one stream, each tagged with a ValidationType value.
 */
package com.quavirex.payvice.baseimpl.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.quavirex.payvice.base.view.RegistrationView

class RegistrationActivityViewModel : ViewModel(), RegistrationView {


    private val showProgressLiveData = MutableLiveData<Boolean>()
    /**
     * One holder serves every field error: each on...ValidationError call replaces the previous
     * value, so only the latest failing field is held.
     */
    private val uiValidationLiveData = MutableLiveData<ValidationType>()
    private val referralMutableLiveData = MutableLiveData<String>()
    private val resultMutableLiveData = MutableLiveData<Boolean>()
    private val errorMutableLiveData = MutableLiveData<Throwable>()

    val onProgressUpdate: LiveData<Boolean> get() = showProgressLiveData

    val onValidationError: LiveData<ValidationType> get() = uiValidationLiveData

    val onSetReferral: LiveData<String> get() = referralMutableLiveData

    val onRegistrationSuccessful: LiveData<Boolean> get() = resultMutableLiveData

    val onRegistrationError: LiveData<Throwable> get() = errorMutableLiveData

    override fun onNameValidationError() {
        uiValidationLiveData.value = ValidationType.USERNAME
    }

    override fun onEmailValidationError() {
        uiValidationLiveData.value = ValidationType.EMAIL
    }

    override fun onPhoneValidationError() {
        uiValidationLiveData.value = ValidationType.PHONE
    }

    override fun onPasswordValidationError() {
        uiValidationLiveData.value = ValidationType.PASSWORD
    }

    override fun onPinValidationError() {
        uiValidationLiveData.value = ValidationType.PIN
    }

    override fun onShowProgress() {
        showProgressLiveData.value = true
    }

    override fun onDismissProgress() {
        showProgressLiveData.value = false
    }

    /**
     * postValue allows calls from background threads, unlike the .value setters here; rapid
     * repeated posts deliver only the last one, and a null error is passed on unchanged.
     */
    override fun setRegistrationError(error: Throwable?) {
        errorMutableLiveData.postValue(error)
    }

    override fun onDisplayReferral(code: String) {
        referralMutableLiveData.value = code
    }

    override fun onRegistrationSuccess() {
        // The value is always true; observers only need the notification itself.
        resultMutableLiveData.postValue(true)
    }


    enum class ValidationType {
        USERNAME, EMAIL, PHONE, PASSWORD, PIN
    }
}
