/*
 * Declares suspend operations for two cable TV providers: a lookup and a subscription purchase for
 * each, plus a top-up for startimes only. Every call takes a request model and a caller-supplied
 * token and signature, and returns the Retrofit Response for the caller to check.
 */
package com.quavirex.payvice.data.repository.cable_tv

import com.quavirex.payvice.vas.cabletv.model.CableTVModel
import retrofit2.Response

interface CableTVRepository {

    suspend fun startimeslookUp(startimesLookUpDetails: CableTVModel.StartimeLookupDetails,token:String,signature:String):Response<CableTVModel.StartimesLookupResponse>

    suspend fun startimesPurchase(startimesubscriptionDetails:CableTVModel.StartimesRequestBody,token:String,signature:String):Response<CableTVModel.StartimesSubResponse>

    /**
     * The top-up returns the same StartimesSubResponse type as startimesPurchase, so both results
     * can be parsed the same way.
     */
    suspend fun startimesTopup(startimesubscriptionDetails:CableTVModel.StartimesTopUpRequestBody,token:String,signature:String):Response<CableTVModel.StartimesSubResponse>

    suspend fun multichoiceSubPurchase(multichoiceSubscriptionDetails: CableTVModel.MultichoiceTvRequestBody,token:String,signature:String):Response<CableTVModel.MultichoiceSubscriptionResponse>

    suspend fun multichoiceLookUp(multichoiceLookUpDetails: CableTVModel.MultichoiceLookupDetails,token:String,signature:String):Response<CableTVModel.MultichoiceLookupResponse>

}
