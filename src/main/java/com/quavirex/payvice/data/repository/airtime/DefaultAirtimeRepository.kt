/*
 * Implements AirtimeRepository by forwarding the request details, token and signature to the data
 * source's makeAirtimePayment. Unlike the other repositories, it is not suspending and returns a
 * Call.
 */
package com.quavirex.payvice.data.repository.airtime

import android.content.Context

import com.quavirex.payvice.airtime.model.AirtimeModel
import com.quavirex.payvice.data.source.remote.airtime.DefaultAirtimeRemoteDataSource

import retrofit2.Call

class DefaultAirtimeRepository(
    private val context: Context,
    private val clientReference: String,
private val airtimeRemoteDataSource: DefaultAirtimeRemoteDataSource
) : AirtimeRepository {


    override fun payForAirtime(
        airtimeRequestDetails: AirtimeModel.AirtimeRequestDetails,
        token: String,
        signature: String
    ): Call<AirtimeModel.AirtimeResponse> {

        // The Call is not started here; the payment request is sent only when the caller executes
        // or enqueues it.
        return airtimeRemoteDataSource.makeAirtimePayment(
            airtimeRequestDetails,
            token,
            signature
        )

    }
}
