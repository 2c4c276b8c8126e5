/*
 * Posts a caller-built body for a card validation or a payment. Each call builds its
 * NetworkInteractor from a default reply object and casts the untyped result of post to an
 * Observable of that reply class.
 */
package com.lornetro.richard.payviceconnect.Processes

import com.lornetro.richard.payviceconnect.model.StartimesModel
import com.lornetro.richard.payviceconnect.wrapper.NetworkInteractor

import io.reactivex.Observable

class StartimesProces {
    fun validate(url: String, body: String): Observable<StartimesModel.lookupResponse> {
        val request = NetworkInteractor.getInstance(StartimesModel.lookupResponse())
        return request.post(url, body) as Observable<StartimesModel.lookupResponse>
    }

    fun pay(url: String, body: String): Observable<StartimesModel.payResponse> {
        val request = NetworkInteractor.getInstance(StartimesModel.payResponse())
        return request.post(url, body) as Observable<StartimesModel.payResponse>
    }
}
