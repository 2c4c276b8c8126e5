/*
 * Sends a lookup and a payment as posts to the caller's URL with the caller's body. A blank reply
 * object of each call's type builds the interactor, and post's result is cast to an Observable of
 * that type.
 */
package com.lornetro.richard.payviceconnect.Processes

import com.lornetro.richard.payviceconnect.model.IkejaModel
import com.lornetro.richard.payviceconnect.wrapper.NetworkInteractor

import io.reactivex.Observable

class IkejaProcess {
    fun lookUp(url: String, body: String): Observable<IkejaModel.IkejaLookupResponse> {
        val request = NetworkInteractor.getInstance(IkejaModel.IkejaLookupResponse())
        return request.post(url, body) as Observable<IkejaModel.IkejaLookupResponse>
    }

    fun paybills(url: String, body: String): Observable<IkejaModel.IkejaPayResponse> {
        val request = NetworkInteractor.getInstance(IkejaModel.IkejaPayResponse())
        return request.post(url, body) as Observable<IkejaModel.IkejaPayResponse>
    }
}
