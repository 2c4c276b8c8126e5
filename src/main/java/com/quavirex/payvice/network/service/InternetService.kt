/*
 * Declares suspend endpoints for the internet service: customer validation, bundle listing, top-up
 * and subscription. None sets @Headers, so the JSON content type comes from whatever converter
 * built the instance.
 */
package com.quavirex.payvice.network.service

import com.quavirex.payvice.vas.internet.model.SmileModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface InternetService {

    /**
     * Top-up and smileSubscribe post to the same subscription path with different body types but
     * share SmileSuccessResponse. Callers therefore cannot tell them apart by response type.
     */
    @POST("v1/vas/internet/subscription")
    suspend fun smileDoTopUp(
        @Header("token") token: String,
        @Header("signature") signature: String,
        @Body smileTopUpRequestDetails: SmileModel.SmileTopUpRequestDetails
    ): Response<SmileModel.SmileSuccessResponse>

    /**
     * Bundle listing uses its own request and response types.
     */
    @POST("v1/vas/internet/bundles")
    suspend fun smileGetBundle(
        @Header("token") token: String,
        @Header("signature") signature: String,
        @Body smileGetBudlesRequest: SmileModel.SmileGetBundlesRequest
    ): Response<SmileModel.SmileGetBundleResponse>

    @POST("v1/vas/internet/subscription")
    suspend fun smileSubscribe(
        @Header("token") token: String,
        @Header("signature") signature: String,
        @Body smileSubscriptionDetails: SmileModel.SmileSubscribe
    ): Response<SmileModel.SmileSuccessResponse>

    /**
     * Validation returns SmileValidateCustomerResponse.
     */
    @POST("v1/vas/internet/validation")
    suspend fun smileValidateUser(
        @Header("token") token: String,
        @Header("signature") signature: String,
        @Body validateCustomerData: SmileModel.SmileValidateCustomerRequest
    ): Response<SmileModel.SmileValidateCustomerResponse>

}
