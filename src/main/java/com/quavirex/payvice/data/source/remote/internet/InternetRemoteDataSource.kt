/*
 * Declares the four suspend calls the internet flow makes to its backend. Each takes a request
 * model plus a token and signature, and returns the raw Retrofit Response so callers can read both
 * the status and the body.
 */
package com.quavirex.payvice.data.source.remote.internet

import com.quavirex.payvice.vas.internet.model.SmileModel
import retrofit2.Response

interface InternetRemoteDataSource {

      suspend fun getSmileBundles(
        bundleRequest: SmileModel.SmileGetBundlesRequest,
        token: String,
        signature: String
    ): Response<SmileModel.SmileGetBundleResponse>

    suspend fun validateSmileAccount(
        validateCustomerData: SmileModel.SmileValidateCustomerRequest,
        token: String,
        signature: String
    ): Response<SmileModel.SmileValidateCustomerResponse>

    /**
     * Subscription and top-up both return the same success model, so callers can handle their
     * results on one shared path.
     */
    suspend fun doSmileSubscription(
        smileSubscriptionDetails: SmileModel.SmileSubscribe,
        token: String,
        signature: String
    ): Response<SmileModel.SmileSuccessResponse>

    suspend fun doSmileTopUp(
        smileTopUpRequestDetails: SmileModel.SmileTopUpRequestDetails,
        token: String,
        signature: String
    ): Response<SmileModel.SmileSuccessResponse>
}
