package com.quavirex.payvice.services

import com.quavirex.payvice.models.WithdrawalDetails
import com.quavirex.payvice.models.WithdrawalWalletCreditModel
import com.quavirex.payvice.util.Prefs
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The transfer/withdrawal gateway API. Its base URL is the "transfer_base_url" setting
 * (Prefs.TRANSFER_BASE_URL), by default the gateway address TransferServices names.
 */
interface TransferService {
    companion object {
        val BASE_URL: String
            get() = Prefs.setting(Prefs.TRANSFER_BASE_URL, "https://api.paymentgateway.example/")
    }

    /** Credits the wallet after a card withdrawal (DebitCardViewModel); status 1 is success. */
    @POST("v1/vas/vicebanking/withdrawal/payment")
    fun withdraw(
        @Body details: WithdrawalDetails,
        @Header("Content-Type") contentType: String,
        @Header("ITEX-Signature") signature: String,
        @Header("ITEX-Nonce") nonce: String
    ): Call<WithdrawalWalletCreditModel>
}
