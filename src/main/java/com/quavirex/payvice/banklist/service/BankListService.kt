package com.quavirex.payvice.banklist.service

object BankListService {

    fun getApiService() : BankService{
        return  BankRetrofitClient.client.create(BankService::class.java)
    }

}
