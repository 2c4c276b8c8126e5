package com.quavirex.payvice.login.callback

/** Implemented by the login screen: LoginOTPFragment hands it the OTP the agent typed. */
interface OTPListener {
    fun onOTPEnteredListener(otp: String)
}
