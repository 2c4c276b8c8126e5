/*
 * Holds request and response shapes for withdrawal, transfer, commission transfer and bank-code
 * calls, grouped as nested data classes with no behaviour of their own. Withdrawals and transfers
 * each come as a validation pair and a payment pair, and a validation response wraps a lookup
 * object. Most response fields default to "N/A", false, true or zero, so a response object can be
 * built without every value.
 */
package com.quavirex.payvice.vas.vicebanking.model

/**
 * The outer class has no members of its own; it only namespaces the nested types, which are
 * written as ViceBankingModel.Name.
 */
class ViceBankingModel {

    /**
     * Omitting version gives the same default as every other request that has a version field.
     */
    data class WithdrawalValidationRequest(
        val amount: String,
        val channel: String,
        val service: String,
        val version: String = "3.3.1"
    )

    /**
     * Building this with only a message gives default lookup data in which every field reads
     * "N/A".
     */
    data class WithdrawalValidationResponse(
        val data: WithdrawalLookupData = WithdrawalLookupData(),
        val message: String,
        val responseCode: String = "N/A"
    )

    data class WithdrawalLookupData(
        val amountSettled: String = "N/A",
        val amountToDebit: String = "N/A",
        val percentageFee: String = "N/A",
        val message: String = "N/A",
        val name: String = "N/A",
        val beneficiaryName: String = "N/A",
        val productCode: String = "N/A",
        val responseCode: String = "N/A",
        val convenienceFee: String = "N/A"
    )

    /**
     * Unlike the validation request, this has no amount; its productCode field has the same name
     * as the one in WithdrawalLookupData.
     */
    data class WithdrawalPaymentRequest(
        val channel: String,
        val clientReference: String,
        val paymentMethod: String,
        val productCode: String,
        val locationData: String,
        val imei: String,
        val service: String,
        val version: String = "3.3.1"
    )

    /**
     * Amounts and status here are Int, while WithdrawalLookupData holds amounts as strings.
     */
    data class WithdrawalPaymentResponse(
        val transactionID: Int,
        val status: Int,
        val amountSettled: Int,
        val percentageCharged: Int,
        val error: Boolean,
        val message: String = "N/A",
        val beneficiaryName: String = "N/A",
        val reference: String = "N/A"
    )

    data class TransferValidationRequest(
        val accountNo: String,
        val amount: String,
        val bankCode: String,
        val channel: String,
        val service: String,
        val version: String = "3.3.1"
    )

    data class TransferValidationResponse(
        val data: TransferLookupData = TransferLookupData(),
        val message: String,
        val responseCode: String = "N/A"
    )

    /**
     * The error flag defaults to true, so a default instance reads as a failed lookup rather than
     * a success.
     */
    data class TransferLookupData(
        val error: Boolean = true,
        val name: String = "N/A",
        val message: String = "N/A",
        val vendorBankCode: String = "N/A",
        val account: String = "N/A",
        val BankVerificationNumber: String = "N/A",
        val productCode: String = "N/A",
        val amountSettled: Double = 0.0,
        val amountToDebit: Int = 0,
        val convenienceFee: Double = 0.0,
        val responseCode: String = "N/A"
    )

    data class TransferPaymentRequest(
        val clientReference: String,
        val customerPhoneNumber: String,
        val narration: String,
        val paymentMethod: String,
        val pin: String,
        val productCode: String,
        val channel: String,
        val imei: String,
        val locationData: String,
        val service: String,
        val version: String = "3.3.1"
    )

    /**
     * Leaving data out gives TransferSuccessData defaults, where error is true and pending is
     * false.
     */
    data class TransferPaymentResponse(
        val data: TransferSuccessData = TransferSuccessData(),
        val message: String,
        val responseCode: String = "N/A"
    )

    /**
     * The requeries count is typed as Double and defaults to 0.0.
     */
    data class TransferSuccessData(
        val PaymentReference: String = "N/A",
        val SessionID: String = "N/A",
        val account: String = "N/A",
        val amount: Double = 0.0,
        val clientReference: String = "N/A",
        val description: String = "N/A",
        val error: Boolean = true,
        val message: String = "N/A",
        val narration: String = "N/A",
        val pending: Boolean = false,
        val reference: String = "N/A",
        val requeries: Double = 0.0,
        val responseCode: String = "N/A",
        val sequence: String = "N/A",
        val vendorBankCode: String = "N/A"
    )

    data class WithdrawalResponse(
        val description: String,
        val error: Boolean,
        val message: String,
        val reversal: Boolean,
        val status: Int,
        val reference: String
    )

    /**
     * Unlike the other requests here, this one has no channel, service or version fields.
     */
    data class CommissionTransferRequest(
        val pin: String,
        val amount: String,
        val imei: String,
        val locationData: String
    )

    data class CommissionTransferResponse(
        val data: CommissionTransferResponseData = CommissionTransferResponseData(),
        val message: String,
        val responseCode: String = "N/A"
    )

    data class CommissionTransferResponseData(
        val result: String = "N/A",
        val responseCode: String = "N/A",
        val message: String = "N/A",
        val newBalance: String = "N/A",
        val newCommission: String = "N/A"
    )

    /**
     * No field has a default, so each value must be given when building this or the two types
     * below.
     */
    data class BankCodesResponse(
        val data: BankCodesData,
        val message: String,
        val responseCode: String
    )

    data class BankCodesData(
        val bankCodes: List<BankCode>,
        val responseCode: String
    )

    /**
     * bankCode is typed Any, so code reading it must check the runtime type before using it as a
     * string or number.
     */
    data class BankCode(
        val bankCode: Any,
        val bankName: String
    )
}
