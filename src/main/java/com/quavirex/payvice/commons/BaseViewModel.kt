package com.quavirex.payvice.commons

import androidx.lifecycle.ViewModel

/**
 * Base view model class
 *
 * @property view
 */
abstract class BaseViewModel<V : BaseView> : ViewModel() {
    /**
     * Must be assigned before first read, or lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var view: V
}
