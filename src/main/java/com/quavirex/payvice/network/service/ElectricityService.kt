/*
 * Declares suspend endpoints for validating electricity meters and paying for units, plus a
 * factory that builds its own client. create() configures BASIC logging and 20-second connect and
 * 30-second read and write timeouts. It takes the base URL from Prefs at that moment, so a changed
 * setting applies only to services created afterwards.
 */
package com.quavirex.payvice.network.service
import com.quavirex.payvice.util.Prefs

import com.quavirex.payvice.vas.electricity.model.ElectricityModel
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

interface ElectricityService {
    @POST("v1/vas/electricity/validation")
    suspend fun lookUpMeter(
        @Header("token") token: String,
        @Header("signature") signature: String,
        @Body electricMeterLookupRequest: ElectricityModel.MeterLookupRequest
    ): Response<ElectricityModel.MeterLookupResponse>

    /**
     * Payment explicitly asks for a JSON response and sends UTF-8 JSON.
     */
    @POST("v1/vas/electricity/payment")
    @Headers(
        "Content-Type: application/json;charset=utf-8",
        "Accept: application/json"
    )
    suspend fun payForElectricUnits(
        @Header("token") token: String,
        @Header("signature") signature: String,
        @Body electricPaymentRequest: ElectricityModel.PaymentRequest
    ): Response<ElectricityModel.PaymentResponse>

    companion object Factory {
        fun create(): ElectricityService {
            val logger = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BASIC
            }

            // run returns its last expression. addInterceptor returns the builder, so the trailing
            // build() works only while that call stays last in the block.
            val client = OkHttpClient.Builder().run {
                connectTimeout(20, TimeUnit.SECONDS)
                readTimeout(30, TimeUnit.SECONDS)
                writeTimeout(30, TimeUnit.SECONDS)

                addInterceptor(logger)

            }.build()

            // Here build() is the last expression, so run yields the finished Retrofit instance.
            val retrofit = Retrofit.Builder().run {
                client(client)
                addConverterFactory(GsonConverterFactory.create())
                // Retrofit requires a base URL ending in "/"; the fallback address given here
                // does.
                baseUrl(Prefs.setting(Prefs.RETROFIT_BASE_URL, "http://203.0.113.10:8019/api/"))
                build()
            }

            return retrofit.create(ElectricityService::class.java)

        }
    }
}
