package com.quavirex.payvice.commons

/**
 * Captures data of new signups
 *
 * @property name
 * @property email
 * @property phone
 * @property referralCode
 * @property password
 * @property pin
 */
data class RegistrationData(val name: String, val email: String, val phone: String, val referralCode: String = "", val password: String, val pin: String) {
    /**
     * Phone is used whenever it has non-whitespace text; otherwise email, even if that is blank.
     */
    val userID: String get() = if (phone.isNotBlank()) phone else email
}
