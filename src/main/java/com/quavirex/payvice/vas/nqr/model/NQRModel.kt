/*
 * Holds the data classes for a QR payment service, nested inside NQRModel and grouped as request
 * and response pairs for QR validation, payment, and dynamic and static code generation. Requests
 * fill in version as "3.3.1" unless the caller gives another value. Response classes use defaults
 * for any field left out when they are built: "N/A" for strings, and fixed values for the flags.
 * PaymentRequest has productCode and amount fields with the same names as fields in
 * ValidationResponseDetails.
 */
package com.quavirex.payvice.vas.nqr.model

/**
 * NQRModel itself has no members; the nested classes are not inner, so each is built as NQRModel.X
 * without an NQRModel instance.
 */
class NQRModel {
    // Request
    data class ValidationRequest(
        val qrCode: String,
        val channel: String,
        val version: String = "3.3.1"
    )

    // Response
    data class ValidationResponse(
        val data: ValidationResponseDetails?,
        val message: String = "N/A",
        val responseCode: String = "N/A"
    )
    /**
     * Unless they are supplied, error defaults to true and responseCode to false, so a record with
     * neither field set reads as failed. Here responseCode is a Boolean, while ValidationResponse
     * keeps a String responseCode at the outer level. The outer data reference is nullable, so
     * callers must check it before reading these fields.
     */
    data class ValidationResponseDetails(
        val date: String = "N/A",
        val error: Boolean = true,
        val merchantName: String = "N/A",
        val message: String = "N/A",
        val subMerchantName: String = "N/A",
        val merchantNumber: String = "N/A",
        val subMerchantNo: String = "N/A",
        val qrType: String = "N/A",
        val qrCategory: String = "N/A",
        val dynamicOrderNo: String = "N/A",
        val amount: String = "N/A",
        val qrCode: String = "N/A",
        val responseCode: Boolean = false,
        val productCode: String = "N/A"
    )


    // Request
    data class PaymentRequest(
        val clientReference: String,
        val paymentMethod: String,
        val pin: String,
        val productCode: String,
        val channel: String,
        val gps: String,
        val amount: String,
        val version: String = "3.3.1"
    )

    // Response
    data class PaymentResponse(
        val data: PaymentResponseDetails,
        val message: String = "N/A",
        val responseCode: String = "N/A"
    )
    /**
     * Unless they are supplied, error defaults to true and reversal to false. This class is
     * reached through PaymentResponse.data, which is non-null, unlike the nullable data in
     * ValidationResponse.
     */
    data class PaymentResponseDetails(
        val date: String = "N/A",
        val error: Boolean = true,
        val orderNo: String = "N/A",
        val sessionId: String = "N/A",
        val nameEnquiryRef: String = "N/A",
        val destinationInstitutionCode: String = "N/A",
        val channelCode: String = "N/A",
        val beneficiaryAccountName: String = "N/A",
        val beneficiaryAccountNumber: String = "N/A",
        val beneficiaryKycLevel: String = "N/A",
        val beneficiaryBvn: String = "N/A",
        val transactionLocation: String = "N/A",
        val narration: String = "N/A",
        val paymentReference: String = "N/A",
        val amountPaid: String = "N/A",
        val clientReference: String = "N/A",
        val message: String = "N/A",
        val reference: String = "N/A",
        val responseCode: String = "N/A",
        val reversal: Boolean = false,
        val sequence: String = "N/A"
    )


    // Request
    data class DynamicCodeRequest(
        val codeType: String,
        val channel: String,
        val subMerchantNo: String,
        val merchant_no: String,
        val amount: String,
        val imei: String,
        val locationData: String,
        val version: String = "3.3.1",
    )

    // Response
    data class DynamicCodeResponse(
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
        val version: String = "3.3.1",
    )


    // Request
    data class StaticCodeRequest(
        val codeType: String,
        val channel: String,
        val subMerchantNo: String,
        val merchantNo: String,
        val imei: String,
        val locationData: String,
        val version: String = "3.3.1",

    )

    // Response
    data class StaticCodeResponse(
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
        val version: String = "3.3.1",
    )

}
