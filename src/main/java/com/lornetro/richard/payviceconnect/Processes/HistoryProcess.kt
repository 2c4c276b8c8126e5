/*
 * Both calls are gets with no body, so any parameters must already be in the URL. fetchAll expects
 * a list reply, getTrans a single transaction; each builds its interactor from a blank reply and
 * casts to that type.
 */
package com.lornetro.richard.payviceconnect.Processes

import com.lornetro.richard.payviceconnect.model.HistoryModel
import com.lornetro.richard.payviceconnect.wrapper.NetworkInteractor

import io.reactivex.Observable

class HistoryProcess {
    fun fetchAll(url: String): Observable<HistoryModel.fetchHistoryResponse> {
        val request = NetworkInteractor.getInstance(HistoryModel.fetchHistoryResponse())
        return request.get(url) as Observable<HistoryModel.fetchHistoryResponse>
    }

    fun getTrans(url: String): Observable<HistoryModel.TransactionDetailsResponse> {
        val request = NetworkInteractor.getInstance(HistoryModel.TransactionDetailsResponse())
        return request.get(url) as Observable<HistoryModel.TransactionDetailsResponse>
    }
}
