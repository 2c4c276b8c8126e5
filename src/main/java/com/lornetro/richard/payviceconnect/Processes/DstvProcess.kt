/*
 * Sends two posts, a card lookup and a subscription payment, each with the caller's URL and JSON
 * body. A fresh default reply object picks the interactor, and the result is cast to an Observable
 * of that reply type.
 */
package com.lornetro.richard.payviceconnect.Processes

import com.lornetro.richard.payviceconnect.model.DstvModel
import com.lornetro.richard.payviceconnect.wrapper.NetworkInteractor

import io.reactivex.Observable

class DstvProcess {
    fun lookUp(url: String, body: String): Observable<DstvModel.DstvResponse> {
        val request = NetworkInteractor.getInstance(DstvModel.DstvResponse())
        return request.post(url, body) as Observable<DstvModel.DstvResponse>
    }

    fun subscribe(url: String, body: String): Observable<DstvModel.PayResponse> {
        val request = NetworkInteractor.getInstance(DstvModel.PayResponse())
        return request.post(url, body) as Observable<DstvModel.PayResponse>
    }
}
