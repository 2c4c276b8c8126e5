/*
 * Declares the remote contract for cable TV: smartcard lookups and subscriptions for Multichoice,
 * plus lookup, subscription and top-up for Startimes. Every method is suspend, takes the request
 * body followed by the token and signature, and returns a nullable Response.
 */
package com.quavirex.payvice.data.source.remote.cable_tv

import com.quavirex.payvice.vas.cabletv.model.CableTVModel.MultichoiceLookupDetails
import com.quavirex.payvice.vas.cabletv.model.CableTVModel.MultichoiceLookupResponse
import com.quavirex.payvice.vas.cabletv.model.CableTVModel.MultichoiceSubscriptionResponse
import com.quavirex.payvice.vas.cabletv.model.CableTVModel.MultichoiceTvRequestBody
import com.quavirex.payvice.vas.cabletv.model.CableTVModel.StartimeLookupDetails
import com.quavirex.payvice.vas.cabletv.model.CableTVModel.StartimesLookupResponse
import com.quavirex.payvice.vas.cabletv.model.CableTVModel.StartimesRequestBody
import com.quavirex.payvice.vas.cabletv.model.CableTVModel.StartimesSubResponse
import com.quavirex.payvice.vas.cabletv.model.CableTVModel.StartimesTopUpRequestBody

import retrofit2.Response

/**
 * Startimes subscription and Startimes top-up both return StartimesSubResponse, so code reading a
 * result cannot tell which call produced it from the type alone.
 */
interface CableTVRemoteDataSource {

    /**
     * Lookups and payments are separate calls, and nothing in this contract requires a lookup to
     * come before a subscription or top-up.
     */
    suspend fun multichoiceIUClookup(
        multichoiceLookUpDetails: MultichoiceLookupDetails,
        token: String,
        signature: String
    ): Response<MultichoiceLookupResponse>?

    suspend fun multichoicesubscribe(
        multichoiceSubscriptionDetails: MultichoiceTvRequestBody,
        token: String,
        signature: String
    ): Response<MultichoiceSubscriptionResponse>?

    suspend fun startimesIUClookup(
        startimesLookUpDetails: StartimeLookupDetails,
        token: String,
        signature: String
    ): Response<StartimesLookupResponse>?

    suspend fun startimessubscribe(
        startimesubscriptionDetails: StartimesRequestBody,
        token: String,
        signature: String
    ): Response<StartimesSubResponse>?

    suspend fun startimesTopup(
        startimesubscriptionDetails: StartimesTopUpRequestBody,
        token: String,
        signature: String
    ): Response<StartimesSubResponse>?

}
