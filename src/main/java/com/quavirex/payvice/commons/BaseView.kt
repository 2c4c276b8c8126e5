package com.quavirex.payvice.commons

/**
 * Base interface for view.
 *
 */
interface BaseView {
    /**
     * Show error, usually a toast or a snackbar
     *
     * @param error message to show
     */
    fun showError(error: String?)
}
