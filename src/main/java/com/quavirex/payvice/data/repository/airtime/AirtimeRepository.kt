/*
 * Contract for airtime payment that returns a Retrofit Call the caller must execute or enqueue.
 */
package com.quavirex.payvice.data.repository.airtime

import com.quavirex.payvice.airtime.model.AirtimeModel

import retrofit2.Call

interface AirtimeRepository {
    fun payForAirtime(airtimeRequestDetails: AirtimeModel.AirtimeRequestDetails, token:String,signature:String): Call<AirtimeModel.AirtimeResponse>
}
