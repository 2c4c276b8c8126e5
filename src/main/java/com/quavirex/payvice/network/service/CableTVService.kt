/*
 * Declares suspend Retrofit endpoints for cable TV lookup and subscription, split between two
 * providers. Multichoice calls use the v2 paths and Startimes calls use the v1 paths. Each call
 * carries token and signature headers and a JSON body, and returns a Response the caller must
 * check with isSuccessful before reading body().
 */
package com.quavirex.payvice.network.service

import com.quavirex.payvice.vas.cabletv.model.CableTVModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface CableTVService {

    /**
     * Validation for this provider goes to the v2 path, while the Startimes lookup below posts to
     * v1.
     */
    @POST("v2/vas/cabletv/validation")
    @Headers("Content-Type:application/json")
    suspend fun lookupMultiChoiceIUCNumber(
        @Header("token") token: String,
        @Header("signature") signature: String,
        @Body multichoiceLookup: CableTVModel.MultichoiceLookupDetails
    ): Response<CableTVModel.MultichoiceLookupResponse>

    @POST("v1/vas/cabletv/validation")
    @Headers("Content-Type:application/json")
    suspend fun lookupStartimesIUCNumber(
        @Header("token") token: String,
        @Header("signature") signature: String,
        @Body startimesLookup: CableTVModel.StartimeLookupDetails
    ): Response<CableTVModel.StartimesLookupResponse>


    /**
     * Subscription follows the same v2 and v1 split as validation.
     */
    @POST("v2/vas/cabletv/subscription")
    @Headers("Content-Type:application/json")
    suspend fun payForMultichoiceSubscription(
        @Header("token") token: String,
        @Header("signature") signature: String,
        @Body multichoiceTvRequestBody: CableTVModel.MultichoiceTvRequestBody
    ): Response<CableTVModel.MultichoiceSubscriptionResponse>

    @POST("v1/vas/cabletv/subscription")
    @Headers("Content-Type:application/json")
    suspend fun payForStartimeseSubscription(
        @Header("token") token: String,
        @Header("signature") signature: String,
        @Body startimesTvRequestBody: CableTVModel.StartimesRequestBody
    ): Response<CableTVModel.StartimesSubResponse>

    /**
     * This posts to the same path as payForStartimeseSubscription but with a different body type
     * and extra headers. "Connection: close" asks for the connection to be closed after the
     * response instead of being kept for reuse.
     */
    @POST("v1/vas/cabletv/subscription")
    @Headers(
        "Content-Type: application/json;charset=utf-8",
        "Accept: application/json",
        "Connection: close"
    )
    suspend fun payForStartimeseTopup(
        @Header("token") token: String,
        @Header("signature") signature: String,
        @Body startimesTvRequestBody: CableTVModel.StartimesTopUpRequestBody
    ): Response<CableTVModel.StartimesSubResponse>
}
