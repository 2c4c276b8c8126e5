/*
 * Four posts in two pairs. Withdrawal and transfer each have a validation call that sends only the
 * body through post, and a payment call that also forwards the caller's header map through
 * postHeader. Each method builds its interactor from a blank reply of the expected type and casts
 * the result to an Observable of it.
 */
package com.lornetro.richard.payviceconnect.Processes

import com.lornetro.richard.payviceconnect.model.ViceBankingModel
import com.lornetro.richard.payviceconnect.wrapper.NetworkInteractor

import io.reactivex.Observable
import java.util.HashMap

class ViceBankingProcess {

    /**
     * No headers here; only the two payment calls accept them.
     */
    fun withDrawValidation(url: String, body: String): Observable<ViceBankingModel.WithdrawalValidationResponse> {
        val request = NetworkInteractor.getInstance(ViceBankingModel.WithdrawalValidationResponse())
        return request.post(url, body) as Observable<ViceBankingModel.WithdrawalValidationResponse>
    }

    /** Payments carry the ITEX-Nonce and ITEX-Signature headers PayviceServices signs them with. */
    fun withDrawPayment(url: String, body: String, headers: HashMap<String, String>): Observable<ViceBankingModel.WithdrawalPaymentResponse> {
        val request = NetworkInteractor.getInstance(ViceBankingModel.WithdrawalPaymentResponse())
        return request.postHeader(url, body, headers) as Observable<ViceBankingModel.WithdrawalPaymentResponse>
    }

    fun transferValidation(url: String, body: String): Observable<ViceBankingModel.TranferValidationResponse> {
        val request = NetworkInteractor.getInstance(ViceBankingModel.TranferValidationResponse())
        return request.post(url, body) as Observable<ViceBankingModel.TranferValidationResponse>
    }

    /**
     * The headers map goes to postHeader as given, so the caller fills it before this call,
     * exactly as for a withdrawal.
     */
    fun transferPayment(url: String, body: String, headers: HashMap<String, String>): Observable<ViceBankingModel.TransferPaymentResponse> {
        val request = NetworkInteractor.getInstance(ViceBankingModel.TransferPaymentResponse())
        return request.postHeader(url, body, headers) as Observable<ViceBankingModel.TransferPaymentResponse>
    }
}
