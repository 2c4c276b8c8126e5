/*
 * Sets out two login calls: a plain one with user ID, password, IMEI and location data, and one
 * that adds an OTP, a terminal ID and a VasResult.
 */
package com.quavirex.payvice.base.presenter

import com.quavirex.payvice.commons.VasResult

interface LoginPresenter {
    fun login(userID: String, password: String, imei: String,locationData:String)
    fun loginWithOtp(
        userID: String,
        password: String,
        imei: String,
        locationData:String,
        otp: String,
        terminalId: String,
        result: VasResult
    )
}
