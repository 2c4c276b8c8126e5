/*
 * Declares the remote vice-banking calls: transfer and withdrawal lookups, their payments, and
 * commission transfer. Each is a suspend function that takes a request model plus token and
 * signature.
 */
package com.quavirex.payvice.data.source.remote.vicebanking

import com.quavirex.payvice.vas.vicebanking.model.ViceBankingModel
import retrofit2.Response

interface ViceBankingRemoteDataSource {
    /**
     * The return type is Response<T>, so callers read the HTTP status and body themselves. Behind
     * a Retrofit service, as in DefaultViceBankingRemoteDataSource, a non-2xx status comes back as
     * a Response, not an exception.
     */
    suspend fun lookupAccountNumberTransfer(transferValidationRequest: ViceBankingModel.TransferValidationRequest, token: String, signature: String): Response<ViceBankingModel.TransferValidationResponse>
    suspend fun makeTransfer(transferPaymentRequest: ViceBankingModel.TransferPaymentRequest, token: String, signature: String): Response<ViceBankingModel.TransferPaymentResponse>
    suspend fun lookupAccountNumberWithdrawal(withdrawalValidationRequest: ViceBankingModel.WithdrawalValidationRequest, token: String, signature: String): Response<ViceBankingModel.WithdrawalValidationResponse>
    suspend fun makeWithdrawal(withdrawalPaymentRequest: ViceBankingModel.WithdrawalPaymentRequest, token: String, signature: String): Response<ViceBankingModel.WithdrawalPaymentResponse>
    suspend fun transferCommission(commissionTransferRequest: ViceBankingModel.CommissionTransferRequest, token: String, signature: String): Response<ViceBankingModel.CommissionTransferResponse>
}
