/*
 * Validates registration input for a view and, once every check passes, registers through the
 * interactor off the main thread. The checks run in a fixed order and stop at the first failure,
 * each reporting its own field error. On an approved result it stores the user's details, the
 * server key, the terminal ID and the balance. A key derived from the terminal ID and server key
 * then hashes the password, and that hashed password in turn hashes the PIN. A declined result
 * becomes an exception for the view, with one server message rewritten as friendlier text.
 */
package com.quavirex.payvice.baseimpl.presenter

import android.telephony.PhoneNumberUtils

import com.quavirex.payvice.base.interactor.RegistrationInteractor
import com.quavirex.payvice.base.presenter.RegistrationPresenter
import com.quavirex.payvice.base.view.RegistrationView
import com.quavirex.payvice.commons.RegistrationData
import com.quavirex.payvice.commons.VasResult
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.securestorage.SecureStorageUtils
import com.quavirex.payvice.util.Helper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RegistrationPresenterImpl(private val interactor: RegistrationInteractor, private val view: RegistrationView) : RegistrationPresenter {
    override fun validateData(data: RegistrationData) {
        if (!isValidName(data.name)) {
            view.onNameValidationError()
            return
        }
        if (!isValidPhone(data.phone)) {
            view.onPhoneValidationError()
            return
        }
        // Email is optional: a blank value skips the format check entirely.
        if (data.email.isNotBlank() && !isValidEmail(data.email)) {
            view.onEmailValidationError()
            return
        }
        if (!isValidPassword(data.password)) {
            view.onPasswordValidationError()
            return
        }
        if (!isValidPin(data.pin)) {
            view.onPinValidationError()
            return
        }

        // Reached only when all five checks pass.
        registerUser(data)
    }

    private fun registerUser(data: RegistrationData) {
        view.onShowProgress()
        interactor.register(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result, error ->
                    view.onDismissProgress()
                    // Progress is dismissed on every callback before the error or the result is
                    // examined.
                    if (error != null) view.setRegistrationError(error)
                    result?.let {

                        if(result.result != VasResult.Result.APPROVED) {
                            // Only this exact server text is replaced; any other decline message
                            // is shown as sent.
                            val msg = if(result.message == "USER ALREADY REGISTER") "This user id is in use by another user. Please choose another" else result.message
                            view.onDismissProgress()
                            view.setRegistrationError(RuntimeException(msg))
                        }
                        else {
                            // Storage finishes before the view hears of success, so the stored
                            // values are in place when it reacts.
                            saveDataForVerification(data, result)
                            view.onRegistrationSuccess()
                        }
                    }

                }

    }

    private fun saveDataForVerification(data: RegistrationData, vasResult: VasResult) {
        val terminal_id = vasResult.macrosTID
        val balance = vasResult.balance
        val userKey = vasResult.key
        SecureStorage.store(Helper.VERIFYING, true)
        SecureStorage.store(Helper.USER_ID, data.userID)
        SecureStorage.store(Helper.USER_EMAIL, data.email)
        SecureStorage.store(Helper.USERNAME, data.name)
        SecureStorage.store(Helper.USER_PHONE, data.phone)
        SecureStorage.store(Helper.USER_KEY, userKey)
        SecureStorage.store(Helper.TERMINAL_ID, terminal_id)
        SecureStorage.store(Helper.BALANCE, balance)
        //Decrypt the user key
        val pingKey = Helper.decryptUserKey(terminal_id, userKey)
        // The password hash becomes the key for the PIN hash, so any change to how the password is
        // hashed also changes the stored PIN hash.
        val hashedPassword = SecureStorageUtils.hashIt(data.password, pingKey)
        val hashedPin = SecureStorageUtils.hashIt(data.pin, hashedPassword!!)
        //store password and PIN
        SecureStorage.store(Helper.PLAIN_PASSWORD, data.password)
        SecureStorage.store(Helper.PIN, hashedPin)
        SecureStorage.store(Helper.STORED_PASSWORD, hashedPassword)
    }

    /**
     * This only passes the code to the view for display; the code is not put into the registration
     * data here.
     */
    override fun setReferralCode(code: String) {
        view.onDisplayReferral(code)
    }

    private fun isValidEmail(email: String): Boolean {
        return Helper.validateEmail(email)
    }

    private fun isValidPhone(phone: String): Boolean {
        return PhoneNumberUtils.isGlobalPhoneNumber(phone)
    }

    private fun isValidName(name: String): Boolean {
        return !name.isNullOrBlank()
    }

    private fun isValidPassword(password: String): Boolean {
        // The password must be at least eight characters and not all whitespace; for example,
        // "abcdefg" has seven characters and fails.
        return !password.isBlank() && password.length >= 8
    }

    private fun isValidPin(pin: String): Boolean {
        // The PIN must be at least four characters; for example, "123" fails and "1234" passes.
        // The characters themselves are not checked to be digits.
        return !pin.isNullOrBlank() && pin.length >= 4
    }
}
