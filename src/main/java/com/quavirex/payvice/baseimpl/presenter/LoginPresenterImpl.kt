/*
 * Logs a user in through a view in two network stages, with an OTP entry point that enters at the
 * second stage. login checks the inputs and asks the interactor for user info off the main thread.
 * On approval it hands the returned VasResult to a second stage, which splits the result message
 * into a key pair, stores it, derives a user key from it, hashes the password and calls the
 * interactor's login. Each stage reports back to the view on the main thread, and an approved
 * second stage stores the login details. The single disposable field holds whichever subscription
 * started last, and both handleError and handleSuccess dispose it.
 */
package com.quavirex.payvice.baseimpl.presenter

import android.annotation.SuppressLint
import android.util.Log

import androidx.annotation.Keep

import com.google.gson.Gson
import com.quavirex.payvice.base.interactor.LoginInteractor
import com.quavirex.payvice.base.presenter.LoginPresenter
import com.quavirex.payvice.base.view.LoginView
import com.quavirex.payvice.commons.VasResult
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.securestorage.SecureStorageUtils
import com.quavirex.payvice.util.Helper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

@Keep
class LoginPresenterImpl(private val interactor: LoginInteractor,
                         private val view: LoginView
) : LoginPresenter {

    /**
     * Reassigned by each stage; because it is lateinit, handleError throws if it runs before any
     * stage has assigned it.
     */
    lateinit var disposable: Disposable

    /**
     * Skips the input checks and the user-info request, and works from the result supplied by the
     * caller.
     */
    override fun loginWithOtp(userID: String, password: String, imei: String, locationData: String,otp: String, terminalId:String, result: VasResult) {

        onUserInitResponseWithOTP(userID, password, result, imei, locationData, otp)
    }

    override fun login(userID: String, password: String, imei: String, locationData: String) {
        // The user ID is checked before the password, so only the first blank field is reported
        // and no request is sent.
        if (userID.isBlank()) {
            view.setInvalidUser()
            return
        }

        if (password.isBlank()) {
            view.setInvalidPassword()
            return
        }

        view.showProgress()
        disposable =
                interactor.getUserInfo(userID, imei, locationData)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { result, error ->
                            if (error != null) handleError(error)
                            // A non-approved result becomes an exception carrying the server
                            // message, so it reaches the view through the same handleError path as
                            // a transport error.
                            result?.let {
                                if(result.result != VasResult.Result.APPROVED)
                                    handleError(RuntimeException(result.message))
                                else onUserInitResponse(userID, password, result, imei, locationData)
                            }
                        }

    }

    @SuppressLint("LongLogTag")
    private fun onUserInitResponse(userId: String, password: String, result: VasResult, imei: String, locationData: String) {

        // Message is pipe-separated: the first two fields form the server key, a fourth field flags a PIN update
        val pre = result.message.trim()
        // dropLastWhile removes trailing empty fields, so "k1|k2|x|yes|" yields [k1, k2, x, yes],
        // and tek becomes "k1|k2". A message with fewer than two fields makes p[1] throw.
        val p = pre.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }
        val tek = p[0] + "|" + p[1]
        SecureStorage.store(Helper.USER_KEY, tek)
        // The stored key pair and the terminal ID produce the key used to hash the password, and
        // only the hashed password is sent to the server.
        val userKey = Helper.decryptUserKey(result.macrosTID, tek)
        SecureStorage.store(Helper.PLAIN_PASSWORD, password)
        val hashedPassword = SecureStorageUtils.hashIt(password, userKey)!!
        view.setVasResult(result)
        view.setWalletId(result.macrosTID)
        disposable = interactor.login(userId, hashedPassword, result.macrosTID, imei, locationData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { response, error ->
                    if (error != null) handleError(error)
                    response?.let {
                        // This runs before the result check, so the PIN-update flag is set on
                        // approved and declined responses alike; for example, a fourth field " Yes
                        // " trims and lowercases to "yes".
                        if (p.size == 4 && p[3].trim().toLowerCase() == "yes") {
                            view.setShouldUpdatePin()
                        }
                        if (response.result == VasResult.Result.APPROVED) {
                            // On this path progress is dismissed only when the login is declined.
                            interactor.storeLoginDetails(userId, hashedPassword, tek, result)
                            view.setLoginSuccessful()
                        } else {
                            view.dismissProgress()
                            view.showMessage(response.message)
                        }
                    }
                }
    }

    private fun onUserInitResponseWithOTP(userId: String, password: String, result: VasResult, imei: String, locationData: String, otp:String) {
        // Unlike the password path, this path shows progress itself and does not pass the result
        // or the wallet ID to the view.
        view.showProgress()
        val pre = result.message.trim()
        val p = pre.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }
        val tek = p[0] + "|" + p[1]
        SecureStorage.store(Helper.USER_KEY, tek)
        val userKey = Helper.decryptUserKey(result.macrosTID, tek)
        SecureStorage.store(Helper.PLAIN_PASSWORD, password)
        val hashedPassword = SecureStorageUtils.hashIt(password, userKey)!!
        disposable = interactor.loginWithOTP(userId, hashedPassword, result.macrosTID, imei, locationData, otp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { response, error ->
                    if (error != null) handleError(error)
                    response?.let {
                        if (p.size == 4 && p[3].trim().toLowerCase() == "yes") {
                            view.setShouldUpdatePin()
                        }
                        if (response.result == VasResult.Result.APPROVED) {
                            interactor.storeLoginDetails(userId, hashedPassword, tek, result)
                            // This reports success and also disposes the current subscription.
                            handleSuccess(disposable)
                        } else {
                            view.dismissProgress()
                            view.showMessage(response.message)
                        }
                    }
                }
    }

    private fun handleSuccess(disposable: Disposable){
        view.setLoginSuccessful()
        disposable.dispose()
    }

    private fun handleError(error : Throwable){
        view.dismissProgress()
        view.setLoginError(error)
        disposable.dispose()
    }
}
