/*
 * Declares the login endpoint that exchanges a Token.Request for a token, plus a factory building
 * its own Retrofit instance against TransferService.BASE_URL. It sends no token or signature
 * headers, since it is the call that obtains the token. create() uses BASIC logging with a
 * 20-second connect timeout and 30-second read and write timeouts, and builds a new client on
 * every call.
 */
package com.quavirex.payvice.network.service

import com.quavirex.payvice.network.token.model.Token
import com.quavirex.payvice.services.TransferService
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import java.util.concurrent.TimeUnit

interface LoginAndSetup {
    /**
     * The leading slash makes Retrofit resolve this against the host root, dropping any path
     * segment in BASE_URL.
     */
    @POST("/vas/authenticate/me")
    suspend fun getToken(@Body request: Token.Request):
            Response<Token.Response>

    companion object Factory {
        fun create(): LoginAndSetup {

            val logger = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BASIC
            }

            // addInterceptor is the last call, so run returns the builder that build() is then
            // applied to.
            val client = OkHttpClient.Builder().run {
                connectTimeout(20, TimeUnit.SECONDS)
                readTimeout(30, TimeUnit.SECONDS)
                writeTimeout(30, TimeUnit.SECONDS)
                addInterceptor(logger)

            }.build()

            val retrofit = Retrofit.Builder().run {
                client(client)
                addConverterFactory(GsonConverterFactory.create())
                baseUrl(TransferService.BASE_URL)
                build()
            }
            return retrofit.create(LoginAndSetup::class.java)
        }
    }
}
