/*
 * Callback pair for the bank-code lookup: a BankCodesResponse on success, otherwise an error
 * message.
 */
package com.quavirex.payvice.banklist.worker

import com.quavirex.payvice.vas.vicebanking.model.ViceBankingModel

interface BankListResponseListener {
    fun onBankListSuccessResponse(data: ViceBankingModel.BankCodesResponse)
    fun onFailureResponse(errorMessage: String)
}
