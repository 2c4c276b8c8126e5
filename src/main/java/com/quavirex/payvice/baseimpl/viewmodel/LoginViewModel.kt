/*
 * Collects login outcomes pushed through the LoginView callbacks and republishes each one as
 * read-only LiveData for the login screen to observe. Each callback writes to exactly one private
 * MutableLiveData, and every write uses .value, so all callbacks must run on the main thread.
 * Outcomes that carry no data use Void? holders set to null.
 */
package com.quavirex.payvice.baseimpl.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.quavirex.payvice.base.view.LoginView
import com.quavirex.payvice.commons.VasResult

class LoginViewModel : ViewModel(), LoginView {

    /**
     * Shared by showProgress, which sets true, and dismissProgress, which sets false.
     */
    private val progressLiveData = MutableLiveData<Boolean>()
    /**
     * Void? holders carry no data: setting null still notifies observers, and because LiveData
     * keeps its last value, an observer that attaches later receives the signal again.
     */
    private val loginLiveData = MutableLiveData<Void?>()
    private val messageLiveData = MutableLiveData<String>()
    private val errorLiveData = MutableLiveData<String>()
    private val deviceChangedLiveData = MutableLiveData<Void?>()
    private val updatePinLiveData = MutableLiveData<Void?>()
    private val userValidationLiveData = MutableLiveData<Void?>()
    private val passwordValidationLiveData = MutableLiveData<Void?>()
    private val vasResult_ = MutableLiveData<VasResult>()
    private val walletId_ = MutableLiveData<String>()

    override fun showMessage(message: String) {
        messageLiveData.value = message
    }

    override fun showProgress() {
        progressLiveData.value = true
    }

    override fun dismissProgress() {
        progressLiveData.value = false
    }

    override fun setLoginError(throwable: Throwable) {
        // Only the message text is kept; localizedMessage can be null, and that null reaches
        // observers of onLoginError.
        errorLiveData.value = throwable.localizedMessage
    }

    override fun setLoginSuccessful() {
        loginLiveData.value = null
    }

    override fun setDeviceChangedError() {
        deviceChangedLiveData.value = null
    }

    override fun setShouldUpdatePin() {
        updatePinLiveData.value = null
    }

    override fun setVasResult(vasResult: VasResult) {
        vasResult_.value = vasResult
    }

    override fun setWalletId(walletId: String) {
        walletId_.value = walletId
    }

    override fun setInvalidUser() {
        userValidationLiveData.value = null
    }

    override fun setInvalidPassword() {
        passwordValidationLiveData.value = null
    }

    /**
     * The public properties expose each holder as LiveData, so observers cannot write back into
     * it.
     */
    val onProgressUpdate: LiveData<Boolean> get() = progressLiveData

    val onLoginSuccess: LiveData<Void?> get() = loginLiveData

    val onLoginMessage: LiveData<String> get() = messageLiveData

    val onLoginError: LiveData<String> get() = errorLiveData

    val onDeviceChanged: LiveData<Void?> get() = deviceChangedLiveData

    val onRequestPinUpdate: LiveData<Void?> get() = updatePinLiveData

    val onUserIdValidationError: LiveData<Void?> get() = userValidationLiveData

    val onPasswordValidationError: LiveData<Void?> get() = passwordValidationLiveData

    val vasResult: LiveData<VasResult> get() = vasResult_
    val walletId: LiveData<String> get() = walletId_
}
