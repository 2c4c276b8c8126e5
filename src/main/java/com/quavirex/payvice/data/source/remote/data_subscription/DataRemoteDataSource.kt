/*
 * Declares the mobile data contract, made of a plan lookup and a subscription, both suspend calls
 * that take a token and a signature.
 */
package com.quavirex.payvice.data.source.remote.data_subscription

import com.quavirex.payvice.airtime.data_.model.DataModel.DataLookUpDetails
import com.quavirex.payvice.airtime.data_.model.DataModel.DataLookUpResponse
import com.quavirex.payvice.airtime.data_.model.DataModel.DataSubscriptionDetails
import com.quavirex.payvice.airtime.data_.model.DataModel.DataSubscriptionResponse

import retrofit2.Response

interface DataRemoteDataSource {

    /**
     * Both methods return a nullable Response, so callers handle null before checking the HTTP
     * status.
     */
    suspend fun lookupService(
        dataLookUpDetails: DataLookUpDetails,
        token: String,
        signature: String
    ): Response<DataLookUpResponse>?

    suspend fun subscribe(
        dataSubscriptionDetails: DataSubscriptionDetails,
        token: String,
        signature: String
    ): Response<DataSubscriptionResponse>?
}
