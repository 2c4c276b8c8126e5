/*
 * Implements the internet remote data source by passing each call straight to the injected
 * InternetService, with the token and signature moved ahead of the request body. No method adds
 * headers, retries or maps errors. Callers get the Retrofit Response exactly as the service
 * returns it and must check isSuccessful and the body themselves.
 */
package com.quavirex.payvice.data.source.remote.internet

import com.quavirex.payvice.network.service.InternetService
import com.quavirex.payvice.vas.internet.model.SmileModel
import retrofit2.Response

/**
 * Holds no state besides the service, so each call's result depends only on its arguments and what
 * the service returns.
 */
class DefaultInternetRemoteDataSource(private val internetService: InternetService) :
    InternetRemoteDataSource {

    override suspend fun validateSmileAccount(
        validateCustomerData: SmileModel.SmileValidateCustomerRequest,
        token: String,
        signature: String
    ): Response<SmileModel.SmileValidateCustomerResponse> {
        return internetService.smileValidateUser(token, signature, validateCustomerData)
    }

    override suspend fun getSmileBundles(
        bundleRequest: SmileModel.SmileGetBundlesRequest,
        token: String,
        signature: String
    ): Response<SmileModel.SmileGetBundleResponse> {
        return internetService.smileGetBundle(token, signature, bundleRequest)
    }

    override suspend fun doSmileSubscription(
        smileSubscriptionDetails: SmileModel.SmileSubscribe,
        token: String,
        signature: String
    ): Response<SmileModel.SmileSuccessResponse> {
        return internetService.smileSubscribe(token, signature, smileSubscriptionDetails)
    }

    override suspend fun doSmileTopUp(
        smileTopUpRequestDetails: SmileModel.SmileTopUpRequestDetails,
        token: String,
        signature: String
    ): Response<SmileModel.SmileSuccessResponse> {
        return internetService.smileDoTopUp(token, signature, smileTopUpRequestDetails)
    }

}
