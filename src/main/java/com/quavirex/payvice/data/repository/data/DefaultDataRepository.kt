/*
 * Implements DataRepository by passing both calls to the remote data source with the token and
 * signature unchanged. Each result is asserted non-null with `!!`, so a null from the source
 * surfaces here as a NullPointerException.
 */
package com.quavirex.payvice.data.repository.data

import android.content.Context
import com.quavirex.payvice.airtime.data_.model.DataModel
import com.quavirex.payvice.data.source.remote.data_subscription.DefaultDataRemoteDataSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import retrofit2.Response

class DefaultDataRepository(
    private val context: Context,
    private val clientReference: String,
    private val dafaultDataRemoteDataSource: DefaultDataRemoteDataSource,
    private val coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO
) : DataRepository {

    override suspend fun getDataPlans(
        dataLookUpDetails: DataModel.DataLookUpDetails,
        token: String,
        signature: String
    ): Response<DataModel.DataLookUpResponse> {


        // Plan lookup calls the data source's lookupService.
        return dafaultDataRemoteDataSource.lookupService(dataLookUpDetails, token, signature)!!
    }

    override suspend fun payForData(
        dataSubscriptionDetails: DataModel.DataSubscriptionDetails,
        token: String,
        signature: String
    ): Response<DataModel.DataSubscriptionResponse> {
        // Payment calls the data source's subscribe, and the Response it returns is passed on
        // unchanged.
        return dafaultDataRemoteDataSource.subscribe(dataSubscriptionDetails, token, signature)!!
    }

}
