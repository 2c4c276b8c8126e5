/*
 * Hands out a BankService created from RetrofitClient.buildRetrofitRequest(true), making a new
 * proxy on each call.
 */
package com.quavirex.payvice.banklist.service

import com.quavirex.payvice.network.client.RetrofitClient

object BankListService {

    fun getApiService() : BankService{
        return  RetrofitClient.buildRetrofitRequest(true).create(BankService::class.java)
    }

}
