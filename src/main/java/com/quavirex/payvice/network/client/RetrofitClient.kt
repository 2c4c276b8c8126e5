package com.quavirex.payvice.network.client

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.quavirex.payvice.util.Prefs
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit clients of the VAS REST API. The base URL is the "retrofit_base_url"
 * setting (Prefs.RETROFIT_BASE_URL), by default the API address the services name.
 */
object RetrofitClient {
    const val DEFAULT_BASE_URL = "http://203.0.113.10:8019/api/"

    @JvmStatic
    fun baseUrl(): String = Prefs.setting(Prefs.RETROFIT_BASE_URL, DEFAULT_BASE_URL)

    /** log: log request and response headers; baseUrl: another base ("" = the setting); retry: retry on a failed connection. */
    @JvmStatic
    @JvmOverloads
    fun buildRetrofitRequest(log: Boolean, baseUrl: String = "", retry: Boolean = false): Retrofit =
        build(log, baseUrl, retry, 60)

    /** The same for the history/product lists, with longer timeouts for their larger answers. */
    @JvmStatic
    @JvmOverloads
    fun buildRetrofitTransactionHistoryRequest(log: Boolean, baseUrl: String = "", retry: Boolean = false): Retrofit =
        build(log, baseUrl, retry, 120)

    val retrofitBuilder: Retrofit
        get() = buildRetrofitRequest(true)

    private fun build(log: Boolean, baseUrl: String, retry: Boolean, timeoutSeconds: Long): Retrofit {
        val client = OkHttpClient.Builder()
            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .retryOnConnectionFailure(retry)
        if (log) client.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS).apply { redactHeader("token") })
        return Retrofit.Builder()
            .baseUrl(if (baseUrl.isBlank()) baseUrl() else baseUrl)
            // callbacks on the main thread, as Retrofit does on Android (it only detects Android on Dalvik)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .client(client.build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
    }

    /** An exception whose message a user can read, for a failed call. */
    @JvmStatic
    fun getUserFriendlyException(throwable: Throwable): Exception = when (throwable) {
        is SocketTimeoutException -> Exception("The server took too long to answer. Please try again.")
        is IOException -> Exception("Could not reach the server. Please check your connection and try again.")
        is HttpException -> Exception("The server could not process the request (${throwable.code()}).")
        else -> Exception(throwable.localizedMessage ?: "Something went wrong. Please try again.")
    }

    /** The error body read as the reply type (the server answers errors in the same shape), or fallback. */
    @JvmStatic
    fun <T : Any> generateErrorResponse(errorBody: ResponseBody?, fallback: T): T = try {
        Gson().fromJson(errorBody!!.string(), fallback.javaClass) ?: fallback
    } catch (e: Exception) {
        fallback
    }
}
