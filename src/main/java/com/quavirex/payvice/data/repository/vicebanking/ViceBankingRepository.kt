/*
 * Declares the five suspend operations for vice banking. Each takes a request model plus a token
 * and a signature, and returns a Retrofit Response for the caller to inspect.
 */
package com.quavirex.payvice.data.repository.vicebanking

import com.quavirex.payvice.vas.vicebanking.model.ViceBankingModel
import retrofit2.Response

interface ViceBankingRepository {
    /**
     * Resolves withdrawal details before a payment. Nothing in the interface forces this call to
     * come before withdrawalPayment.
     */
    suspend fun withdrawalLookUp(
            withdrawalValidationRequest: ViceBankingModel.WithdrawalValidationRequest,
            token: String,
            signature: String
    ): Response<ViceBankingModel.WithdrawalValidationResponse>

    suspend fun withdrawalPayment(
            withdrawalPaymentRequest: ViceBankingModel.WithdrawalPaymentRequest,
            token: String,
            signature: String
    ): Response<ViceBankingModel.WithdrawalPaymentResponse>

    /**
     * This is the transfer counterpart of withdrawalLookUp, with its own request and response
     * types.
     */
    suspend fun transferLookUp(
            transferValidationRequest: ViceBankingModel.TransferValidationRequest,
            token: String,
            signature: String
    ): Response<ViceBankingModel.TransferValidationResponse>

    suspend fun transferPayment(
            transferPaymentRequest: ViceBankingModel.TransferPaymentRequest,
            token: String,
            signature: String
    ): Response<ViceBankingModel.TransferPaymentResponse>

    /**
     * This operation has no lookup step in the interface.
     */
    suspend fun transferCommission(
            commissionTransferRequest: ViceBankingModel.CommissionTransferRequest,
            token: String,
            signature: String
    ): Response<ViceBankingModel.CommissionTransferResponse>
}
