/*
 * Lists the callbacks a registration screen implements: success, progress, one validation error
 * per field (email, name, phone, password, PIN), a general error that may be null, and display of
 * a referral code.
 */
package com.quavirex.payvice.base.view

interface RegistrationView {

    fun onRegistrationSuccess()

    fun onShowProgress()

    fun onDismissProgress()

    fun onEmailValidationError()

    fun onNameValidationError()

    fun onPhoneValidationError()

    fun onPasswordValidationError()

    fun onPinValidationError()

    fun setRegistrationError(error: Throwable?)

    fun onDisplayReferral(code: String)
}
