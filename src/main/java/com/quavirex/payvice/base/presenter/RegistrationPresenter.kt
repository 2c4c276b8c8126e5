/*
 * Sets out registration input: setting a referral code and validating a RegistrationData value.
 */
package com.quavirex.payvice.base.presenter

import com.quavirex.payvice.commons.RegistrationData

interface RegistrationPresenter {
    fun setReferralCode(code: String)
    fun validateData(data: RegistrationData)
}
