/*
 * Declares Call-based endpoints for fetching an API token and the product lists, executed by the
 * caller.
 */
package com.quavirex.payvice.network.service

import com.quavirex.payvice.account.history.model.WalletProduct
import com.quavirex.payvice.network.token.model.Token
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface TokenService {

  @POST("vas/authenticate/me")
  fun getApiToken( @Body token: Token.Request): Call<Token.Response>

  /**
   * Both GET calls send no token or signature header.
   */
  @GET("v1/payvice/products")
  fun getProducts(): Call<List<String>>

  @GET("v1/payvice/wallet-products")
  fun getWalletProducts(): Call<List<WalletProduct>>}
