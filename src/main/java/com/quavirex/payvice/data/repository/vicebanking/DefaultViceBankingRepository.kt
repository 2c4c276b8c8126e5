/*
 * Passes each vice banking operation (withdrawal and transfer account lookups, the matching
 * payments, and commission transfers) to the remote data source. The request body, token and
 * signature go through unchanged. Every method is a suspend function that returns the raw Retrofit
 * Response, so the caller sees HTTP status and error bodies as they arrive. Nothing here caches,
 * maps or retries a response. No order between lookup and payment calls is enforced at this layer.
 */
package com.quavirex.payvice.data.repository.vicebanking

import com.quavirex.payvice.data.source.remote.vicebanking.DefaultViceBankingRemoteDataSource
import com.quavirex.payvice.vas.vicebanking.model.ViceBankingModel
import retrofit2.Response

/**
 * The remote data source is the only dependency, and each override makes exactly one call on it.
 */
class DefaultViceBankingRepository(
        private val defaultViceBankingRemoteDataSource:
        DefaultViceBankingRemoteDataSource)
    : ViceBankingRepository {

    /**
     * Lookups go to methods named differently in the data source, such as
     * lookupAccountNumberWithdrawal here.
     */
    override suspend fun withdrawalLookUp(
            withdrawalValidationRequest: ViceBankingModel.WithdrawalValidationRequest,
            token: String,
            signature: String
    ): Response<ViceBankingModel.WithdrawalValidationResponse> {

        // The argument order (request, token, signature) matches the data source, so no reordering
        // is needed.
        return defaultViceBankingRemoteDataSource.lookupAccountNumberWithdrawal(
                withdrawalValidationRequest,
                token,
                signature
        )
    }

    /**
     * A failed payment comes back as an unsuccessful Response rather than being thrown here.
     */
    override suspend fun withdrawalPayment(
            withdrawalPaymentRequest: ViceBankingModel.WithdrawalPaymentRequest,
            token: String,
            signature: String
    ): Response<ViceBankingModel.WithdrawalPaymentResponse> {

        return defaultViceBankingRemoteDataSource.makeWithdrawal(withdrawalPaymentRequest, token, signature)

    }

    override suspend fun transferLookUp(
            transferValidationRequest: ViceBankingModel.TransferValidationRequest,
            token: String,
            signature: String
    ): Response<ViceBankingModel.TransferValidationResponse> {

        return defaultViceBankingRemoteDataSource.lookupAccountNumberTransfer(
                transferValidationRequest,
                token,
                signature
        )
    }

    override suspend fun transferPayment(
            transferPaymentRequest: ViceBankingModel.TransferPaymentRequest,
            token: String,
            signature: String
    ): Response<ViceBankingModel.TransferPaymentResponse> {

        return defaultViceBankingRemoteDataSource.makeTransfer(transferPaymentRequest, token, signature)
    }

    /**
     * The override and the data source method share the name transferCommission.
     */
    override suspend fun transferCommission(
            commissionTransferRequest: ViceBankingModel.CommissionTransferRequest,
            token: String,
            signature: String
    ): Response<ViceBankingModel.CommissionTransferResponse> {

        return defaultViceBankingRemoteDataSource.transferCommission(commissionTransferRequest, token, signature)
    }
}
