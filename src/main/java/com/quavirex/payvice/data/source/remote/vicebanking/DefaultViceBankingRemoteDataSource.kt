/*
 * Forwards each vice-banking call (transfer and withdrawal lookups, the matching payments and the
 * commission transfer) to ViceBankingService and returns its raw Retrofit Response, so callers
 * inspect HTTP status and bodies themselves. Token and signature pass through from the caller as
 * given, and no state is kept between calls.
 */
package com.quavirex.payvice.data.source.remote.vicebanking

import com.quavirex.payvice.network.service.ViceBankingService
import com.quavirex.payvice.vas.vicebanking.model.ViceBankingModel
import retrofit2.Response

class DefaultViceBankingRemoteDataSource(
        val viceBankingService: ViceBankingService
) : ViceBankingRemoteDataSource {
    override suspend fun lookupAccountNumberTransfer(transferValidationRequest: ViceBankingModel.TransferValidationRequest, token: String, signature: String): Response<ViceBankingModel.TransferValidationResponse> {
        // The service takes token, signature, then the request body, so the arguments are
        // reordered from this method's own signature.
        return viceBankingService.lookUpAccountNumberTransfer(token, signature, transferValidationRequest)
    }

    override suspend fun makeTransfer(transferPaymentRequest: ViceBankingModel.TransferPaymentRequest, token: String, signature: String): Response<ViceBankingModel.TransferPaymentResponse> {
        return viceBankingService.doTransfer(token, signature, transferPaymentRequest)
    }

    override suspend fun lookupAccountNumberWithdrawal(withdrawalValidationRequest: ViceBankingModel.WithdrawalValidationRequest, token: String, signature: String): Response<ViceBankingModel.WithdrawalValidationResponse> {
        return viceBankingService.lookUpAccountNumberWithdrawal(token, signature, withdrawalValidationRequest)
    }

    override suspend fun makeWithdrawal(withdrawalPaymentRequest: ViceBankingModel.WithdrawalPaymentRequest, token: String, signature: String): Response<ViceBankingModel.WithdrawalPaymentResponse> {
        // doWithdrawal takes the request body first, so token and signature are passed by name
        // instead of in the token, signature, body order used by the other service calls.
        return viceBankingService.doWithdrawal(withdrawalPaymentRequest, signature =  signature, token =  token)
    }

    override suspend fun transferCommission(commissionTransferRequest: ViceBankingModel.CommissionTransferRequest, token: String, signature: String): Response<ViceBankingModel.CommissionTransferResponse> {
        return viceBankingService.transferCommissionToWallet(token, signature, commissionTransferRequest)
    }

}
