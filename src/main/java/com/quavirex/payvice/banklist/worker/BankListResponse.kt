/*
 * Sends the request asynchronously with the stored token, or with an empty string when none is
 * stored. Only a successful response with a body is written. Failures and empty bodies write
 * nothing, so any list stored earlier stays in place.
 */
package com.quavirex.payvice.banklist.worker

import com.google.gson.Gson
import com.quavirex.payvice.banklist.service.BankListService
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.vas.vicebanking.model.ViceBankingModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Downloads the bank codes and keeps them (as JSON) under Helper.BANK_LIST_RESPONSE. */
class BankListResponse {
    fun fetchBankList() {
        // enqueue returns at once, and Retrofit calls back later, on the main thread on Android.
        BankListService.getApiService().bankListAsyn(SecureStorage.retrieve(Helper.TOKEN, ""))
            .enqueue(object : Callback<ViceBankingModel.BankCodesResponse> {
                override fun onResponse(call: Call<ViceBankingModel.BankCodesResponse>, response: Response<ViceBankingModel.BankCodesResponse>) {
                    val body = response.body()
                    if (response.isSuccessful && body != null) SecureStorage.store(Helper.BANK_LIST_RESPONSE, Gson().toJson(body))
                }

                override fun onFailure(call: Call<ViceBankingModel.BankCodesResponse>, t: Throwable) {}
            })
    }
}
