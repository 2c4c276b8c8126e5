/*
 * Shared contract for service presenters: each setter pairs with a LiveData getter, so errors,
 * progress state and the chosen product can be pushed in and observed.
 */
package com.quavirex.payvice.base.presenter

import androidx.lifecycle.LiveData
import com.quavirex.payvice.commons.Service
import kotlin.Pair

interface BaseServicePresenter {
    fun onError(): LiveData<Throwable>
    fun onProgressUpdate(): LiveData<Pair<Boolean, String>>
    fun onSetProduct(): LiveData<Service.Product>
    fun setError(throwable: Throwable)
    /**
     * Callers that omit the message get "Processing...".
     */
    fun showProgress(show: Boolean, message: String = "Processing...")
    fun setProduct(product: Service.Product)
}
