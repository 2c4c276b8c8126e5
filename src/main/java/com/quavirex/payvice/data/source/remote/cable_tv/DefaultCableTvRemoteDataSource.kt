/*
 * Implements the cable TV contract by handing each call to CableTVService without changing it.
 * Parameters arrive with the body first and are passed on as token, signature and body, and the
 * service's Response, or null, is returned as it is. The class holds only the injected service, so
 * it keeps no state between a lookup and any payment that follows it.
 */
package com.quavirex.payvice.data.source.remote.cable_tv

import com.quavirex.payvice.network.service.CableTVService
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

class DefaultCableTvRemoteDataSource(private val cableTVService: CableTVService) :
    CableTVRemoteDataSource {

    /**
     * Looks up a Multichoice smartcard number and returns the result without checking its status
     * or body.
     */
    override suspend fun multichoiceIUClookup(
        multichoiceLookUpDetails: MultichoiceLookupDetails,
        token: String,
        signature: String
    ): Response<MultichoiceLookupResponse>? {
        return cableTVService.lookupMultiChoiceIUCNumber(token, signature, multichoiceLookUpDetails)
    }

    override suspend fun multichoicesubscribe(
        multichoiceSubscriptionDetails: MultichoiceTvRequestBody,
        token: String,
        signature: String
    ): Response<MultichoiceSubscriptionResponse>? {
        // Pays for a Multichoice subscription through payForMultichoiceSubscription. No earlier
        // lookup result is checked here, so matching the payment to a lookup is left to the
        // caller.
        return cableTVService.payForMultichoiceSubscription(
            token,
            signature,
            multichoiceSubscriptionDetails
        )
    }

    override suspend fun startimesIUClookup(
        startimesLookUpDetails: StartimeLookupDetails,
        token: String,
        signature: String
    ): Response<StartimesLookupResponse>? {
        return cableTVService.lookupStartimesIUCNumber(token, signature, startimesLookUpDetails)

    }

    override suspend fun startimessubscribe(
        startimesubscriptionDetails: StartimesRequestBody,
        token: String,
        signature: String
    ): Response<StartimesSubResponse>? {
        return cableTVService.payForStartimeseSubscription(
            token,
            signature,
            startimesubscriptionDetails
        )
    }

    override suspend fun startimesTopup(
        startimesubscriptionDetails: StartimesTopUpRequestBody,
        token: String,
        signature: String
    ): Response<StartimesSubResponse>? {
        // Top-up and subscription go to different service methods but return the same
        // StartimesSubResponse type.
        return cableTVService.payForStartimeseTopup(token, signature, startimesubscriptionDetails)

    }

}
