/*
 * Declares data bundle operations: getDataPlans fetches plans for a lookup request and payForData
 * submits a subscription, each with a caller-supplied token and signature and each returning the
 * Retrofit Response.
 */
package com.quavirex.payvice.data.repository.data

import com.quavirex.payvice.airtime.data_.model.DataModel
import retrofit2.Response

interface DataRepository {

    suspend fun getDataPlans(
        dataLookUpDetails: DataModel.DataLookUpDetails,
        token: String,
        signature: String
    ): Response<DataModel.DataLookUpResponse>

    suspend fun payForData(
        dataSubscriptionDetails: DataModel.DataSubscriptionDetails,
        token: String,
        signature: String
    ): Response<DataModel.DataSubscriptionResponse>
}
