/*
 * Fetches an API token with the stored login details, then fills whichever bank list, product and
 * wallet product caches are still empty. getToken is the entry point. Its asynchronous callback
 * saves the token in MyApplication, signals the view, and then starts the follow-up fetches.
 * Results reach the caller only through the BaseView's showError method, which carries both error
 * text and the success marker. The follow-up fetches report nothing back; they log or print
 * failures.
 */
package com.quavirex.payvice.token

import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.quavirex.payvice.account.balance.model.BalanceModel
import com.quavirex.payvice.account.history.model.WalletProduct
import com.quavirex.payvice.activities.MyApplication
import com.quavirex.payvice.banklist.worker.BankListResponse
import com.quavirex.payvice.commons.BaseView
import com.quavirex.payvice.network.client.RetrofitClient
import com.quavirex.payvice.network.service.TokenService
import com.quavirex.payvice.network.token.model.Token
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper

import java.io.IOException
import java.util.Collections

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RemoteTokenandBankList {

    companion object {
        private val job = SupervisorJob()
        private val viewmodelScope = CoroutineScope(job + Dispatchers.Main)

        @JvmStatic
        fun getToken(showError: BaseView) {
            // Missing entries default to empty strings, so the request is still built when nothing
            // is stored. walletId is read from the TERMINAL_ID key and terminalID from
            // DEFAULT_TID.
            val walletId: String = SecureStorage.retrieve(Helper.TERMINAL_ID, "")
            val terminalID: String = SecureStorage.retrieve(Helper.DEFAULT_TID, "")
            val loginUserId = SecureStorage.retrieve(Helper.USER_ID, "")
            val password = SecureStorage.retrieve(Helper.PLAIN_PASSWORD, "")

            val tokenRequest = Token.Request(
                walletId,
                loginUserId,
                password,
                "itexlive",
                terminalID
            )

            // The token call uses buildRetrofitRequest, while the product fetches below use
            // buildRetrofitTransactionHistoryRequest.
            val tokenService = RetrofitClient.buildRetrofitRequest(true, "", false).create(TokenService::class.java)

            try {
                // enqueue returns at once and the callbacks run later, so getToken itself never
                // returns the outcome.
                tokenService.getApiToken(tokenRequest).enqueue(object : Callback<Token.Response> {
                    override fun onResponse(
                        call: Call<Token.Response>,
                        response: Response<Token.Response>
                    ) {
                        // The token is stored only when a body is present and the status is a
                        // success; a reply with no body skips this block and goes straight to the
                        // error-body parsing below.
                        if (response.body() != null) {
                            if (response.isSuccessful) {
                                val token = response.body()!!.data.apiToken
                                MyApplication.setToken(token)
                                // "TOKENDOWNLOADED" is passed through showError as a success
                                // signal, so the view must tell it apart from real error text.
                                showError.showError("TOKENDOWNLOADED")

                                // Each list is fetched only when its cached value is null or
                                // empty, so later token refreshes skip the call once a list is
                                // cached. A failed fetch leaves the cache empty, and the next
                                // successful token retries it.
                                val bankListResponse = SecureStorage.retrieve(Helper.BANK_LIST_RESPONSE, "")

                                if (bankListResponse.isNullOrEmpty()) {
                                    getBankList()
                                }

                                val products = SecureStorage.retrieve(Helper.PRODUCTS, "")

                                if (products.isNullOrEmpty()) {
                                    getProductList()
                                }

                                val walletProducts = SecureStorage.retrieve(Helper.WALLET_PRODUCTS, "")

                                if (walletProducts.isNullOrEmpty()) {
                                    getWalletProductList()
                                }

                            } else {
                                showError.showError(Helper.FAILED_TO_GET_TOKEN_MESSAGE)
                            }
                        }

                        response.errorBody()

                        // This block runs for every response. When errorBody() is null, as for a
                        // successful reply, the !! throws and the generic handler only prints the
                        // trace, so no second message reaches the view.
                        try {
                            val jsonParser = JsonParser()
                            val jsonObject = jsonParser.parse(
                                response.errorBody()!!.string()
                            )

                            // The error JSON is read into AccountStatementResponse only to take
                            // its message field for the view.
                            val res = Gson().fromJson(
                                jsonObject,
                                BalanceModel.AccountStatementResponse::class.java
                            )

                            showError.showError(res.message)

                        } catch (e: IOException) {
                            e.printStackTrace()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }


                    // Handles transport failures such as a lost connection, which get the same
                    // generic message as a rejected request.
                    override fun onFailure(call: Call<Token.Response>, t: Throwable) {
                        showError.showError(Helper.FAILED_TO_GET_TOKEN_MESSAGE)
                    }
                })
            } catch (error: Throwable) {
                Log.e("error", error.message.toString())
                showError.showError(Helper.FAILED_TO_GET_TOKEN_MESSAGE)
            }
        }

        /**
         * Downloads wallet products, sorts them and stores them under WALLET_PRODUCTS. A missing
         * body, a non-success status or a failure leaves the stored value unchanged.
         */
        fun getWalletProductList() {

            val tokenService =
                RetrofitClient.buildRetrofitTransactionHistoryRequest(true, "", false)
                    .create(TokenService::class.java)
            try {
                tokenService.getWalletProducts()
                    .enqueue(object : Callback<List<WalletProduct>> {
                        override fun onResponse(
                            call: Call<List<WalletProduct>>,
                            response: Response<List<WalletProduct>>
                        ) {

                            // The body is deserialized as WalletProducts, ordered by product code;
                            // Collections.sort needs the elements to be mutually comparable.
                            var brands = response.body()?.toMutableList()

                            if (brands != null) {
                                if (response.isSuccessful) {
                                    Collections.sort(brands)
                                    SecureStorage.store(Helper.WALLET_PRODUCTS, brands)
                                }
                            }

                        }

                        override fun onFailure(call: Call<List<WalletProduct>>, t: Throwable) {

                        }
                    })

            } catch (error: Throwable) {
                Log.e("error", error.message.toString())
            }
        }

        /**
         * Downloads product names and sorts them in natural String order, which is case-sensitive
         * ("Zeta" precedes "alpha"). It then hands them to MyApplication.setProducts and drops
         * failures silently.
         */
        fun getProductList() {
            val tokenService =
                RetrofitClient.buildRetrofitTransactionHistoryRequest(true, "", false)
                    .create(TokenService::class.java)

            try {
                tokenService.getProducts()
                    .enqueue(object : Callback<List<String>> {
                        override fun onResponse(
                            call: Call<List<String>>,
                            response: Response<List<String>>
                        ) {

                            val brands = response.body()?.toMutableList()

                            if (brands != null) {
                                if (response.isSuccessful) {
                                    Collections.sort(brands)
                                    MyApplication.setProducts(brands)
                                }
                            }
                        }

                        override fun onFailure(call: Call<List<String>>, t: Throwable) {

                        }
                    })


            } catch (error: Throwable) {
                Log.e("error", error.message.toString())
            }
        }

        /**
         * Delegates to BankListResponse.fetchBankList; only exceptions thrown synchronously by
         * that call are caught and printed.
         */
        fun getBankList() {
            val service = BankListResponse()
            try {
                service.fetchBankList()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
