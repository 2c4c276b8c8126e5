/*
 * allpost and allget differ only in the HTTP verb: post sends the body, get sends none. Both read
 * every reply into the one GenesisResponses shape, building the interactor from a blank instance
 * and casting the result.
 */
package com.lornetro.richard.payviceconnect.Processes

import com.lornetro.richard.payviceconnect.model.Genesis
import com.lornetro.richard.payviceconnect.wrapper.NetworkInteractor

import io.reactivex.Observable

class GenesisProcess {
    fun allpost(url: String, body: String): Observable<Genesis.GenesisResponses> {
        val request = NetworkInteractor.getInstance(Genesis.GenesisResponses())
        return request.post(url, body) as Observable<Genesis.GenesisResponses>
    }

    fun allget(url: String): Observable<Genesis.GenesisResponses> {
        val request = NetworkInteractor.getInstance(Genesis.GenesisResponses())
        return request.get(url) as Observable<Genesis.GenesisResponses>
    }
}
