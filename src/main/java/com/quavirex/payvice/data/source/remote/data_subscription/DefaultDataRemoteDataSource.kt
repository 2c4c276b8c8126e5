/*
 * Forwards data plan lookups and subscriptions to DataService, reorders the arguments to token,
 * signature and body, and returns the service's Response unchanged.
 */
package com.quavirex.payvice.data.source.remote.data_subscription

import com.quavirex.payvice.airtime.data_.model.DataModel.DataLookUpDetails
import com.quavirex.payvice.airtime.data_.model.DataModel.DataLookUpResponse
import com.quavirex.payvice.airtime.data_.model.DataModel.DataSubscriptionDetails
import com.quavirex.payvice.airtime.data_.model.DataModel.DataSubscriptionResponse
import com.quavirex.payvice.network.service.DataService

import retrofit2.Response

class DefaultDataRemoteDataSource(private val dataService: DataService) : DataRemoteDataSource {
    override suspend fun lookupService(
        dataLookUpDetails: DataLookUpDetails,
        token: String,
        signature: String
    ): Response<DataLookUpResponse>? {
        // lookupService calls lookupDataPlans, so a search for either name alone will not turn up
        // the other.
        return dataService.lookupDataPlans(
            token,
            signature,
            dataLookUpDetails
        )
    }

    override suspend fun subscribe(
        dataSubscriptionDetails: DataSubscriptionDetails,
        token: String,
        signature: String
    ): Response<DataSubscriptionResponse>? {
        // Despite its name, getDataPlan is the call that sends DataSubscriptionDetails, which
        // makes it the subscription path.
        return dataService.getDataPlan(
            token,
            signature,
            dataSubscriptionDetails
        )
    }

}
