/*
 * Implements InternetRepository for Smile by passing each request, token and signature straight to
 * the remote data source. Unlike the other repositories, it uses no `!!`, so the data source's
 * result is returned exactly as given.
 */
package com.quavirex.payvice.data.repository.internet

import com.quavirex.payvice.data.source.remote.internet.InternetRemoteDataSource
import com.quavirex.payvice.vas.internet.model.SmileModel
import retrofit2.Response

class DefaultInternetRepository (private val internetRemoteDataSource: InternetRemoteDataSource) :InternetRepository {
    override suspend fun smileIUCLookup(smileLookUpDetails: SmileModel.SmileValidateCustomerRequest, token: String, signature: String):Response<SmileModel.SmileValidateCustomerResponse>{
        // smileIUCLookup calls validateSmileAccount on the data source, so the names do not match
        // across layers.
        return internetRemoteDataSource.validateSmileAccount(smileLookUpDetails, token, signature)
    }

    override suspend fun fetchSmileBundle(
        smileGetBundlesRequest: SmileModel.SmileGetBundlesRequest,
        token: String,
        signature: String
    ):Response<SmileModel.SmileGetBundleResponse>{
        return internetRemoteDataSource.getSmileBundles(smileGetBundlesRequest, token, signature)
    }


    override suspend fun smileSubscription(smileSubscribe: SmileModel.SmileSubscribe, token: String, signature: String):Response<SmileModel.SmileSuccessResponse> {
        // Subscription and top-up both return SmileSuccessResponse, so a caller can handle their
        // results with one code path.
        return internetRemoteDataSource.doSmileSubscription(smileSubscribe, token, signature)
    }

    override suspend fun smileTopUp(
        smileTopUpRequestDetails: SmileModel.SmileTopUpRequestDetails,
        token: String,
        signature: String
    ):Response<SmileModel.SmileSuccessResponse> {
        return internetRemoteDataSource.doSmileTopUp(smileTopUpRequestDetails, token, signature)
    }
}
