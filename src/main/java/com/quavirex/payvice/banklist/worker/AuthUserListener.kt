/*
 * Callback pair that receives either a parsed AuthResponse or an error message string.
 */
package com.quavirex.payvice.banklist.worker

import com.quavirex.payvice.network.authentication.model.AuthResponse

interface AuthUserListener {
    fun onSuccessResponse(data: AuthResponse)
    fun onFailureResponse(errorMessage: String)
}
