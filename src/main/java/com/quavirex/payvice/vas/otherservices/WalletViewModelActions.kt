package com.quavirex.payvice.vas.otherservices

/**
 * Actions the wallet page calls on its view model; results and errors come back through the view
 * model's LiveData.
 */
interface WalletViewModelActions {

    fun transferCommissionToWallet(amount: String, pin: String)
    fun setError(throwable: Throwable)
}
