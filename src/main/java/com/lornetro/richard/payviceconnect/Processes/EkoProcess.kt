/*
 * Wraps two posts, lookUp and paybills, that differ only in reply type. Each builds its
 * NetworkInteractor from a blank reply instance and casts post's untyped result to an Observable
 * of that instance's class.
 */
package com.lornetro.richard.payviceconnect.Processes

import com.lornetro.richard.payviceconnect.model.EkoModel
import com.lornetro.richard.payviceconnect.wrapper.NetworkInteractor

import io.reactivex.Observable

class EkoProcess {
    fun lookUp(url: String, body: String): Observable<EkoModel.EkoLookUpResponse> {
        val request = NetworkInteractor.getInstance(EkoModel.EkoLookUpResponse())
        return request.post(url, body) as Observable<EkoModel.EkoLookUpResponse>
    }

    fun paybills(url: String, body: String): Observable<EkoModel.EkoPayResponse> {
        val request = NetworkInteractor.getInstance(EkoModel.EkoPayResponse())
        return request.post(url, body) as Observable<EkoModel.EkoPayResponse>
    }
}
