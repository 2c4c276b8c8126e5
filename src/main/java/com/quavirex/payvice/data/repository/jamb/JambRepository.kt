package com.quavirex.payvice.data.repository.jamb

import com.quavirex.payvice.vas.jamb.model.ConfirmCode
import com.quavirex.payvice.vas.jamb.model.ConfirmCodeResponse
import com.quavirex.payvice.vas.jamb.model.GeneretePin
import com.quavirex.payvice.vas.jamb.model.GeneretePinResponse
import com.quavirex.payvice.vas.jamb.model.Lookup
import com.quavirex.payvice.vas.jamb.model.LookupResponse
import com.quavirex.payvice.vas.jamb.model.Requery
import com.quavirex.payvice.vas.jamb.model.RequeryResponse

import retrofit2.Response

/**
 * Outlines the contracts
 */
interface JambRepository {

    /**
     * Jamb Lookup
     * @param lookupDetails Lookup
     * @return Response<LookupResponse>
     */
    suspend fun LookupService(
        lookupDetails: Lookup,
        token: String,
        signature: String
    ): Response<LookupResponse>
    /**
     *  Jamb Confirm COde
     * @param confirmCodeDetails ConfirmCode
     * @param token String
     * @param signature String
     * @return Response<ConfirmCodeResponse>
     */
    suspend fun confirmCode(
        confirmCodeDetails: ConfirmCode,
        token: String,
        signature: String
    ): Response<ConfirmCodeResponse>
    /**
     * Jamb Requery
     * @param requeryDetails Requery
     * @param token String
     * @param signature String
     * @return Response<RequeryResponse>
     */
    suspend fun requery(
        requeryDetails: Requery,
        token: String,
        signature: String
    ): Response<RequeryResponse>

    /**
     * Jamb Generate Pin
     * @param generatePinDetails GeneretePin
     * @param token String
     * @param signature String
     * @return Response<GeneretePinResponse>
     */
    suspend fun generetePin(
        generatePinDetails: GeneretePin,
        token: String,
        signature: String
    ): Response<GeneretePinResponse>
}
