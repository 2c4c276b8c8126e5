/*
 * Request and response bodies for two two-step wallet flows: card withdrawal and bank transfer. In
 * each flow a validation call returns the amount to debit, the fee and a product code. A payment
 * call then carries the user's password or PIN, a product code, a client reference and a Pfm.
 * Every field carries @Expose, so a Gson that writes only exposed fields still includes all of
 * them.
 */
package com.lornetro.richard.payviceconnect.model

import com.google.gson.annotations.Expose
import java.io.Serializable

/**
 * Only a namespace for the nested classes; it holds no state.
 */
class ViceBankingModel {

    /** A card withdrawal quote: amount is in kobo. */
    data class WithdrawalValidationRequest(
        @Expose val wallet: String,
        @Expose val username: String,
        @Expose val amount: String,
        @Expose val channel: String
    )

    /**
     * Answer to WithdrawalValidationRequest; status 0, error true and empty text hold until the
     * body sets them.
     */
    data class WithdrawalValidationResponse(
        @Expose var status: Int = 0,
        @Expose var error: Boolean = true,
        @Expose var message: String = "",
        @Expose var amountToDebit: String = "",
        @Expose var amountSettled: String = "",
        @Expose var fee: String = "",
        @Expose var productCode: String = ""
    ) : Serializable

    /** The wallet also goes into the ITEX-Nonce header PayviceServices builds. */
    data class WithdrawalPaymentRequest(
        @Expose val wallet: String,
        @Expose val username: String,
        @Expose val password: String?,
        @Expose val pin: String?,
        @Expose val amount: String,
        @Expose val productCode: String,
        @Expose val channel: String,
        @Expose val clientReference: String?,
        @Expose var pfm: Pfm
    )

    /**
     * Result of a withdrawal; reference and transactionID identify it.
     */
    data class WithdrawalPaymentResponse(
        @Expose var status: Int = 0,
        @Expose var error: Boolean = true,
        @Expose var message: String = "",
        @Expose var amountSettled: String = "",
        @Expose var reference: String = "",
        @Expose var transactionID: String = ""
    ) : Serializable

    /**
     * A transfer quote: accountNumber and bankCode name the receiving account.
     */
    data class TransferValidationRequest(
        @Expose val wallet: String,
        @Expose val username: String,
        @Expose val accountNumber: String,
        @Expose val bankCode: String,
        @Expose val amount: String,
        @Expose val channel: String
    )

    /**
     * Echoes the account and bank code with a name, beside the amount to debit, fee and
     * productCode.
     */
    data class TranferValidationResponse(
        @Expose var status: Int = 0,
        @Expose var error: Boolean = true,
        @Expose var message: String = "",
        @Expose var name: String = "",
        @Expose var accountNumber: String = "",
        @Expose var bankCode: String = "",
        @Expose var amountToDebit: String = "",
        @Expose var fee: String = "",
        @Expose var productCode: String = ""
    ) : Serializable

    /**
     * password, pin and clientReference may be null; pfm is a var and can be replaced after
     * construction.
     */
    data class TransferPaymentRequest(
        @Expose val wallet: String,
        @Expose val username: String,
        @Expose val password: String?,
        @Expose val pin: String?,
        @Expose val accountNumber: String,
        @Expose val bankCode: String,
        @Expose val amount: String,
        @Expose val narration: String,
        @Expose val productCode: String,
        @Expose val channel: String,
        @Expose val clientReference: String?,
        @Expose var pfm: Pfm
    )

    /**
     * Result of a transfer; error stays true unless the body sets it.
     */
    data class TransferPaymentResponse(
        @Expose var status: Int = 0,
        @Expose var error: Boolean = true,
        @Expose var message: String = "",
        @Expose var name: String = "",
        @Expose var accountNumber: String = "",
        @Expose var amount: String = "",
        @Expose var reference: String = "",
        @Expose var transactionID: String = ""
    ) : Serializable
}
