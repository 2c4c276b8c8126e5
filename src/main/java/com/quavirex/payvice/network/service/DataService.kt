/*
 * Declares suspend endpoints for data bundles and a factory that builds a dedicated Retrofit
 * instance for them. create() wires a logging interceptor and timeouts into a new OkHttpClient,
 * then points Retrofit at TransferService.BASE_URL with Gson conversion. Each call to create()
 * builds a fresh client and Retrofit, so callers holding one instance avoid repeated setup.
 */
package com.quavirex.payvice.network.service

import com.quavirex.payvice.airtime.data_.model.DataModel
import com.quavirex.payvice.services.TransferService
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import java.util.concurrent.TimeUnit

interface DataService {

    /**
     * Despite its name, this posts to the subscribe path and returns a DataSubscriptionResponse.
     */
    @POST("v1/vas/data/subscribe")
    @Headers("Content-Type:application/json")
    suspend fun getDataPlan(
        @Header("token") token: String,
        @Header("signature") signature: String,
        @Body dataSubscriptionDetails: DataModel.DataSubscriptionDetails
    ): Response<DataModel.DataSubscriptionResponse>

    @POST("v1/vas/data/lookup")
    @Headers("Content-Type:application/json")
    suspend fun lookupDataPlans(
        @Header("token") token: String,
        @Header("signature") signature: String,
        @Body dataLookUpDetails: DataModel.DataLookUpDetails
    ): Response<DataModel.DataLookUpResponse>

    companion object Factory{
        fun create():DataService{
            // BASIC logs only request and response lines, not headers or bodies, so token and
            // signature values stay out of the log.
            val logger = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BASIC
            }
            // apply returns the builder itself, so build() runs on it after the connect timeout of
            // 20 seconds and the read and write timeouts of 30 seconds are set.
            val client = OkHttpClient.Builder().apply {
                connectTimeout(20, TimeUnit.SECONDS)
                readTimeout(30, TimeUnit.SECONDS)
                writeTimeout(30, TimeUnit.SECONDS)

                addInterceptor(logger)
            }.build()

            // The base URL is read once here, so a later change to TransferService.BASE_URL only
            // affects instances created after it.
            val retrofit = Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(TransferService.BASE_URL)
                .build()
            return retrofit.create(DataService::class.java)
        }
    }
}
