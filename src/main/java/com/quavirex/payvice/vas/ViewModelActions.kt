package com.quavirex.payvice.vas

/**
 * What every service view model offers its screen: failures are reported through setError.
 */
interface ViewModelActions {

    fun setError(throwable: Throwable)
}
