/*
 * Declares the Retrofit calls for the banking service: account lookups for withdrawal and
 * transfer, the matching payment requests, and a transfer of commission to the wallet. Each call
 * is a suspend POST that returns a Response, so callers read the HTTP status and body themselves.
 * Most calls authenticate with token and signature headers.
 */
package com.quavirex.payvice.network.service

import com.quavirex.payvice.vas.vicebanking.model.ViceBankingModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface ViceBankingService {

	@POST("v1/vas/vicebanking/withdrawal/validation")
	suspend fun lookUpAccountNumberWithdrawal(
		@Header("token") token: String,
		@Header("signature") signature: String,
		@Body withdrawalLookupDetails: ViceBankingModel.WithdrawalValidationRequest
	): Response<ViceBankingModel.WithdrawalValidationResponse>


	@POST("v1/vas/vicebanking/transfer/validation")
	suspend fun lookUpAccountNumberTransfer(
		@Header("token") token: String,
		@Header("signature") signature: String,
		@Body transferLookUpRequestDetails: ViceBankingModel.TransferValidationRequest
	): Response<ViceBankingModel.TransferValidationResponse>


	/**
	 * Unlike the other calls, this one sends the signature and token under different header names.
	 * The defaulted Content-Type comes before those two parameters, so callers pass them by name.
	 */
	@POST("v1/vas/vicebanking/withdrawal/payment")
	suspend fun doWithdrawal(
		@Body withdrawalRequest: ViceBankingModel.WithdrawalPaymentRequest,
		@Header("Content-Type") contentType: String = "application/json",
		@Header("ITEX-Signature") signature: String,
		@Header("ITEX-Nonce") token: String,
	): Response<ViceBankingModel.WithdrawalPaymentResponse>


	@POST("v1/vas/vicebanking/transfer/payment")
	suspend fun doTransfer(
		@Header("token") token: String,
		@Header("signature") signature: String,
		@Body transferModel: ViceBankingModel.TransferPaymentRequest
	): Response<ViceBankingModel.TransferPaymentResponse>

	/**
	 * The leading slash makes Retrofit resolve this path from the host root, dropping any path
	 * that the base URL carries.
	 */
	@POST("/api/v1/vas/commission/transfer")
	suspend fun transferCommissionToWallet(
		@Header("token") token: String,
		@Header("signature") signature: String,
		@Body commissionTransferRequest: ViceBankingModel.CommissionTransferRequest
	): Response<ViceBankingModel.CommissionTransferResponse>
}
