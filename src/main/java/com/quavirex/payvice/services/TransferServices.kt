/*
 * Builds a Retrofit client for the transfer API, using an OkHttp client with basic request logging
 * and fixed timeouts, and Gson to convert JSON bodies. The base URL comes from
 * TransferService.BASE_URL.
 */
package com.quavirex.payvice.services
import com.quavirex.payvice.util.Prefs

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

public class TransferServices {

    var retrofit: Retrofit? = null

    /**
     * Resolved once, when the instance is created, from the Prefs entry under TRANSFER_BASE_URL,
     * with the literal URL passed as the second argument.
     */
    val BASE_URL = Prefs.setting(Prefs.TRANSFER_BASE_URL, "https://api.paymentgateway.example/")

    /**
     * Each call builds a new OkHttp client and Retrofit instance.
     */
    fun TransferService(): TransferService {

        val okHttpClient = OkHttpClient.Builder()
        val interceptor = HttpLoggingInterceptor()
        // BASIC logs request and response lines with status and timing, but not headers or bodies.
        interceptor.level = HttpLoggingInterceptor.Level.BASIC

        okHttpClient.connectTimeout(30, TimeUnit.SECONDS)
        // Reads and writes get twice the connect timeout: 60 seconds against 30.
        okHttpClient.readTimeout(60, TimeUnit.SECONDS)
        okHttpClient.writeTimeout(60, TimeUnit.SECONDS)

        okHttpClient.addInterceptor(interceptor).build()

        val service = Retrofit.Builder()
                .baseUrl(TransferService.BASE_URL).addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient.build())
                .build()
                .create<TransferService>(TransferService::class.java)

        return service
    }
}
