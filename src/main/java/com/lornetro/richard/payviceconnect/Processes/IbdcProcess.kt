/*
 * Two posts of a caller-built body, one paying and one looking up an account. Each hands
 * NetworkInteractor.getInstance a blank reply of the expected class and casts what post returns to
 * an Observable of it.
 */
package com.lornetro.richard.payviceconnect.Processes

import com.lornetro.richard.payviceconnect.model.IbadanModel
import com.lornetro.richard.payviceconnect.wrapper.NetworkInteractor

import io.reactivex.Observable

class IbdcProcess {
    fun paybills(url: String, body: String): Observable<IbadanModel.IbPayResponse> {
        val request = NetworkInteractor.getInstance(IbadanModel.IbPayResponse())
        return request.post(url, body) as Observable<IbadanModel.IbPayResponse>
    }

    fun lookUp(url: String, body: String): Observable<IbadanModel.IbLookupResponse> {
        val request = NetworkInteractor.getInstance(IbadanModel.IbLookupResponse())
        return request.post(url, body) as Observable<IbadanModel.IbLookupResponse>
    }
}
