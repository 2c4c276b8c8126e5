/*
 * Defines a Retrofit GET to transactionadvice.php that sends a user id, PIN, amount and terminal
 * id for a commission transfer, and builds the client that makes the call. Callers get an instance
 * from service, which builds a fresh OkHttp client and Retrofit object on every access, using
 * base_url from the companion. The call returns a Deferred, so the caller awaits it inside a
 * coroutine and gets a CommissionTransferResponse parsed by Gson.
 */
package com.quavirex.payvice.balance.service
import com.quavirex.payvice.util.Prefs

import com.quavirex.payvice.balance.model.CommissionTransferResponse
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Deferred
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface BalanceService {

    @GET
    fun getBalance()

    /**
     * Action and control come first and have fixed defaults, so callers must pass userid, pin,
     * amountInKobo and termid by name. The amount is sent under the query key amount as a string.
     */
    @GET("transactionadvice.php")
    fun transferCommissionToBalance(
            @Query("action")action: String = "TAMS_WEBAPI",

            @Query("control")control: String = "ComTrans",

            @Query("userid") userid: String,

            @Query("pin")pin: String,

            @Query("amount")amountInKobo: String,

            @Query("termid")termid: String
    ): Deferred<CommissionTransferResponse>

    // static fields of the object
    companion object {
        // Read from Prefs.setting under CTMS_URL, with a fallback passed in. Nothing here
        // reassigns it, so the value is fixed once the companion object is initialised.
        private var base_url = Prefs.setting(Prefs.CTMS_URL, "http://203.0.113.10/ctms/eftpos/devinterface/")

        //Create a logging interceptor that would enable us
        // view all our logging messages
        private val logging = HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BODY)



        // create instance of OkHttp passing in the logging config
        private val client = OkHttpClient.Builder()
                .addInterceptor(logging)
                .build()

        // Create an instance of this interface
        val service: BalanceService
            get() {
                // Each access builds a new client and Retrofit instance. This interceptor is set
                // to NONE, so it logs no request or response.
                val interceptor = HttpLoggingInterceptor()
                interceptor.level = HttpLoggingInterceptor.Level.NONE

                // Reads and connects may each wait up to 120 seconds before failing.
                val client = OkHttpClient.Builder()
                        .readTimeout(120, TimeUnit.SECONDS)
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .addInterceptor(interceptor)
                        .addInterceptor { chain ->
                            val request = chain.request()
                            // Every request is rebuilt with a User-Agent of ANDROIDPHONE, keeping
                            // its method and body, and the response is returned unchanged.
                            val response = chain.proceed(
                                    request.newBuilder()
                                            .header("User-Agent", "ANDROIDPHONE")
                                            .method(request.method(), request.body())
                                            .build()
                            )
                            response
                        }
                        .build()

                // The coroutine adapter is what allows the Deferred return type, and Gson turns
                // the JSON body into CommissionTransferResponse. Retrofit requires baseUrl to end
                // in a slash so that relative paths like transactionadvice.php resolve under it.
                val retrofit = Retrofit.Builder()
                        .baseUrl(base_url)
                        .client(client)
                        .addCallAdapterFactory(CoroutineCallAdapterFactory())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()

                return retrofit.create(BalanceService::class.java)
            }
    }
}
