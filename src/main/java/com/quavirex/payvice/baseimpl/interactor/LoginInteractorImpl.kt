/*
 * Wraps each login step in Single.fromCallable, so the request runs only when subscribed, on the
 * subscriber's scheduler, and any thrown exception reaches onError. Both login methods post the
 * same TAMS_LOGIN parameter map to the tams_url endpoint, and the OTP variant only adds an otp
 * entry. After a successful login the caller stores the details, which are split between
 * SecureStorage and Helper preferences.
 */
package com.quavirex.payvice.baseimpl.interactor

import android.content.Context
import com.quavirex.payvice.R
import com.quavirex.payvice.base.interactor.LoginInteractor
import com.quavirex.payvice.commons.VasResult
import com.quavirex.payvice.payviceservices.Requests
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import io.reactivex.Single

/** Login against the TAMS web API: look the user up, then check the (hashed) password and device. */
class LoginInteractorImpl(val context: Context) : LoginInteractor {

    override fun getUserInfo(userId: String, imei: String, locationData: String): Single<VasResult> {
        return Single.fromCallable { Requests.initUser(context, userId, "", imei, locationData) }
    }

    override fun login(userId: String, password: String, walletId: String, imei: String, locationData: String): Single<VasResult> {
        return Single.fromCallable { Requests.processRequest(context.getString(R.string.tams_url), loginParameters(userId, password, walletId, imei, locationData)) }
    }

    override fun loginWithOTP(userId: String, password: String, walletId: String, imei: String, locationData: String, otp: String): Single<VasResult> {
        return Single.fromCallable {
            val parameters = loginParameters(userId, password, walletId, imei, locationData)
            parameters["otp"] = otp
            Requests.processRequest(context.getString(R.string.tams_url), parameters)
        }
    }

    /**
     * The wallet id is sent as termid. A fresh map is built on each call, so the otp added in
     * loginWithOTP never carries into a later login.
     */
    private fun loginParameters(userId: String, password: String, walletId: String, imei: String, locationData: String): HashMap<String, String> {
        val parameters = HashMap<String, String>()
        parameters["action"] = "TAMS_LOGIN"
        parameters["userid"] = userId
        parameters["termid"] = walletId
        parameters["password"] = password
        parameters["imei"] = imei
        parameters["location"] = locationData
        return parameters
    }

    /**
     * User id, terminal id (taken from macrosTID), password and user key go to SecureStorage.
     * Balance and login time go to preferences, and DOWNLOAD_BALANCE is set so the balance is
     * fetched again.
     */
    override fun storeLoginDetails(userId: String, password: String, userKey: String, result: VasResult) {
        SecureStorage.store(Helper.USER_ID, userId)
        SecureStorage.store(Helper.TERMINAL_ID, result.macrosTID)
        SecureStorage.store(Helper.STORED_PASSWORD, password)
        SecureStorage.store(Helper.USER_KEY, userKey)
        Helper.savePreference(context, Helper.BALANCE, result.balance)
        Helper.savePreference(context, Helper.DOWNLOAD_BALANCE, true)
        Helper.savePreference(context, Helper.LOG_IN_TIME, Helper.getLogInTime())
    }
}
