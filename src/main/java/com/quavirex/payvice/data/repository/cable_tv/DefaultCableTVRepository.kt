/*
 * Implements the cable TV operations by passing each request, with its token and signature,
 * unchanged to the injected remote data source and returning what it gives back. The only state
 * kept is that data source, and nothing here requires a lookup to run before a purchase.
 */
package com.quavirex.payvice.data.repository.cable_tv

import com.quavirex.payvice.data.source.remote.cable_tv.CableTVRemoteDataSource
import com.quavirex.payvice.vas.cabletv.model.CableTVModel
import retrofit2.Response

class DefaultCableTVRepository (private val defaultCableTVRemoteDataSource: CableTVRemoteDataSource ):CableTVRepository{
    override suspend fun multichoiceLookUp(
        multichoiceLookUpDetails: CableTVModel.MultichoiceLookupDetails,
        token:String,
        signature:String
    ): Response<CableTVModel.MultichoiceLookupResponse> {
        // The `!!` asserts a non-null result: if the data source returns null, this throws a
        // NullPointerException inside the suspend call instead of handing null to the caller, and
        // the same holds for every method below.
        return defaultCableTVRemoteDataSource.multichoiceIUClookup(multichoiceLookUpDetails,token,signature)!!
    }

    override suspend fun multichoiceSubPurchase(
        multichoiceSubscriptionDetails: CableTVModel.MultichoiceTvRequestBody,
        token:String,
        signature:String
    ): Response<CableTVModel.MultichoiceSubscriptionResponse> {
        // Names differ between the two layers (multichoiceSubPurchase calls multichoicesubscribe),
        // so a rename in either layer must keep this mapping.
        return defaultCableTVRemoteDataSource.multichoicesubscribe(multichoiceSubscriptionDetails,token,signature)!!
    }

    override suspend fun startimeslookUp(
        startimesLookUpDetails: CableTVModel.StartimeLookupDetails,
        token:String,
        signature:String
    ): Response<CableTVModel.StartimesLookupResponse> {
        return defaultCableTVRemoteDataSource.startimesIUClookup(startimesLookUpDetails,token,signature)!!
    }

    override suspend fun startimesPurchase(
        startimesubscriptionDetails: CableTVModel.StartimesRequestBody,
        token:String,
        signature:String
    ): Response<CableTVModel.StartimesSubResponse> {
        return defaultCableTVRemoteDataSource.startimessubscribe(startimesubscriptionDetails,token,signature)!!
    }

    override suspend fun startimesTopup(
        startimesubscriptionDetails: CableTVModel.StartimesTopUpRequestBody,
        token:String,
        signature:String
    ): Response<CableTVModel.StartimesSubResponse> {
        // Top-up calls its own data source method, separate from the purchase path, even though
        // both return StartimesSubResponse.
        return defaultCableTVRemoteDataSource.startimesTopup(startimesubscriptionDetails,token,signature)!!
    }


}
