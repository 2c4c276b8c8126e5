/*
 * Declares four suspend operations for the Smile internet service: validating a customer, fetching
 * bundles, subscribing and topping up. Each takes a request model plus a token and signature from
 * the caller and returns the Retrofit Response for the caller to inspect.
 */
package com.quavirex.payvice.data.repository.internet

import com.quavirex.payvice.vas.internet.model.SmileModel
import retrofit2.Response

interface InternetRepository {

    suspend fun smileIUCLookup(smileLookUpDetails: SmileModel.SmileValidateCustomerRequest, token:String, signature:String):Response<SmileModel.SmileValidateCustomerResponse>

    suspend fun fetchSmileBundle(smileGetBundlesRequest: SmileModel.SmileGetBundlesRequest, token:String, signature:String):Response<SmileModel.SmileGetBundleResponse>

    suspend fun smileSubscription(smileSubscribe: SmileModel.SmileSubscribe,token:String, signature:String):Response<SmileModel.SmileSuccessResponse>

    suspend fun smileTopUp(smileTopUpRequestDetails: SmileModel.SmileTopUpRequestDetails, token:String, signature:String): Response<SmileModel.SmileSuccessResponse>
    
}
