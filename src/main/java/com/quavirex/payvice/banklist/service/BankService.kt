/*
 * Declares the GET for vas/vicebanking/bankcodes, which sends the caller's token as a header and
 * returns a Retrofit Call that the caller must still execute or enqueue.
 */
package com.quavirex.payvice.banklist.service

import com.quavirex.payvice.vas.vicebanking.model.ViceBankingModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header

interface BankService {

    @GET("vas/vicebanking/bankcodes")
    fun bankListAsyn(
            @Header("token") authHeader: String
    ): Call<ViceBankingModel.BankCodesResponse>

}
