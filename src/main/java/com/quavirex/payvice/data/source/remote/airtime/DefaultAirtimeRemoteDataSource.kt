/*
 * Builds the airtime purchase Call by passing the token, the signature and the request details to
 * AirtimeService.
 */
package com.quavirex.payvice.data.source.remote.airtime

import com.quavirex.payvice.airtime.model.AirtimeModel.AirtimeRequestDetails
import com.quavirex.payvice.airtime.model.AirtimeModel.AirtimeResponse
import com.quavirex.payvice.network.service.AirtimeService

import retrofit2.Call

class DefaultAirtimeRemoteDataSource(private val airtimeService: AirtimeService) :
    AirtimeRemoteDataSource {
    /**
     * This method is not suspend, and a Call can run only once, so a retry needs clone() rather
     * than a second execute or enqueue.
     */
    override fun makeAirtimePayment(
        airtimeRequestDetails: AirtimeRequestDetails,
        token: String,
        signature: String
    ): Call<AirtimeResponse> {
        return airtimeService.purchaseAirtime(token, signature, airtimeRequestDetails)
    }

}
