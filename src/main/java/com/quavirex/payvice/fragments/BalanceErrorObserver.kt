/*
 * Observes a string LiveData and logs each emitted error message at error level under the tag
 * "message".
 */
package com.quavirex.payvice.fragments

import android.util.Log

import androidx.lifecycle.Observer

internal class BalanceErrorObserver(private val balance: String) : Observer<String> {

    override fun onChanged(s: String?) {
        Log.e("message", s)
        balance
    }
}
