/*
 * Holds the StatusObject handed to it through ResultPresenter and exposes it as LiveData for the
 * result screen.
 */
package com.quavirex.payvice.baseimpl.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.quavirex.payvice.base.presenter.ResultPresenter
import com.quavirex.payvice.commons.StatusObject

class ResultActivityViewModel : ViewModel(), ResultPresenter {

    private val statusObject = MutableLiveData<StatusObject>()


    override fun setStatusObject(statusObject: StatusObject) {
        // Uses .value, so it must be called on the main thread.
        this.statusObject.value = statusObject
    }


    fun getStatusLiveData(): LiveData<StatusObject> = statusObject
}
