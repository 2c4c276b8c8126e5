/*
 * Declares a blocking-style Retrofit endpoint for airtime purchase that returns a Call the caller
 * must execute or enqueue itself. Unlike the factories that build their own client, create()
 * reuses the shared RetrofitClient.retrofitBuilder.
 */
package com.quavirex.payvice.network.service

import com.quavirex.payvice.airtime.model.AirtimeModel
import com.quavirex.payvice.network.client.RetrofitClient
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface AirtimeService {

       /**
        * The token and signature arrive as per-call headers, while the JSON content type is fixed
        * by the annotation.
        */
       @POST("v1/vas/vtu/purchase")
       @Headers("Content-Type:application/json")
       fun purchaseAirtime(@Header("token") token: String,
                           @Header("signature") signature: String,
                           @Body airtimeResponse: AirtimeModel.AirtimeRequestDetails
       ):Call<AirtimeModel.AirtimeResponse>

       companion object Factory{
           fun create(): AirtimeService {
               return RetrofitClient.retrofitBuilder.create(AirtimeService::class.java)
           }
       }
}
