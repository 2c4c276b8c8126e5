/*
 * The login steps, each as an RxJava Single that yields a VasResult: user lookup, password login
 * with or without OTP, and storing the details of a successful login.
 */
package com.quavirex.payvice.base.interactor

import com.quavirex.payvice.commons.VasResult
import io.reactivex.Single

interface LoginInteractor {
    fun getUserInfo(userId: String, imei: String, locationData: String): Single<VasResult>

    fun login(userId: String, password: String, walletId: String, imei: String, locationData: String): Single<VasResult>

    fun loginWithOTP(userId: String, password: String, walletId: String, imei: String, locationData: String, otp: String): Single<VasResult>

    fun storeLoginDetails(userId: String, password: String, userKey: String, result: VasResult)
}
