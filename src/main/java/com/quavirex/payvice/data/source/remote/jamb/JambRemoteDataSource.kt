/*
 * Defines the remote calls for lookup, code confirmation, PIN purchase and requery. Each is a
 * suspend function that takes a request model with a token and a signature, and returns a Retrofit
 * Response so the caller still sees the status code.
 */
package com.quavirex.payvice.data.source.remote.jamb

import com.quavirex.payvice.vas.jamb.model.ConfirmCode
import com.quavirex.payvice.vas.jamb.model.ConfirmCodeResponse
import com.quavirex.payvice.vas.jamb.model.GeneretePin
import com.quavirex.payvice.vas.jamb.model.GeneretePinResponse
import com.quavirex.payvice.vas.jamb.model.Lookup
import com.quavirex.payvice.vas.jamb.model.LookupResponse
import com.quavirex.payvice.vas.jamb.model.Requery
import com.quavirex.payvice.vas.jamb.model.RequeryResponse
import retrofit2.Response

interface JambRemoteDataSource {
    suspend fun doServiceCheck(
        lookupDetails: Lookup,
        token: String,
        signature: String
    ): Response<LookupResponse>

    suspend fun validateCode(
        confirmCodeDetails: ConfirmCode,
        token: String,
        signature: String
    ): Response<ConfirmCodeResponse>

    suspend fun getPin(
        generatePinDetails: GeneretePin,
        token: String,
        signature: String
    ): Response<GeneretePinResponse>

    /**
     * A requery sends its own Requery model, separate from the purchase model, and gets back its
     * own response type.
     */
    suspend fun doRequery(
        requeryDetails: Requery,
        token: String,
        signature: String
    ): Response<RequeryResponse>
}
