/*
 * Lists the callbacks a login screen implements: showing and dismissing progress, success,
 * distinct failures such as invalid password, invalid user or changed device, and delivery of a
 * wallet ID or VasResult.
 */
package com.quavirex.payvice.base.view

import com.quavirex.payvice.commons.VasResult

interface LoginView {

    fun setLoginError(throwable: Throwable)

    fun setLoginSuccessful()

    fun showProgress()

    fun dismissProgress()

    fun setShouldUpdatePin()

    fun showMessage(message: String)

    fun setInvalidPassword()

    fun setInvalidUser()

    fun setWalletId(walletId: String)

    fun setDeviceChangedError()

    fun setVasResult(vasResult: VasResult)
}
