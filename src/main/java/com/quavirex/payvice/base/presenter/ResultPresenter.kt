/*
 * Declares a single call that hands a StatusObject to a result presenter.
 */
package com.quavirex.payvice.base.presenter

import com.quavirex.payvice.commons.StatusObject

interface ResultPresenter {
    fun setStatusObject(statusObject: StatusObject)
}
