/*
 * Declares the airtime purchase contract, which returns a retrofit2.Call that sends nothing until
 * the caller runs execute or enqueue.
 */
package com.quavirex.payvice.data.source.remote.airtime

import com.quavirex.payvice.airtime.model.AirtimeModel.AirtimeRequestDetails
import com.quavirex.payvice.airtime.model.AirtimeModel.AirtimeResponse

import retrofit2.Call

interface AirtimeRemoteDataSource {
    fun makeAirtimePayment(
            airtimeRequestDetails: AirtimeRequestDetails,
            token: String,
            signature: String
    ): Call<AirtimeResponse>
}
