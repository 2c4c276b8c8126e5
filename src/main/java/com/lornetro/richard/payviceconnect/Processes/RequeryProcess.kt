/*
 * Posts a requery body to the given URL through NetworkInteractor and returns the reply as an
 * Observable of Requery.Response.
 */
package com.lornetro.richard.payviceconnect.Processes

import com.lornetro.richard.payviceconnect.model.Requery
import com.lornetro.richard.payviceconnect.wrapper.NetworkInteractor

import io.reactivex.Observable

class RequeryProcess {


    fun requery(url: String, body: String): Observable<Requery.Response> {
        val request = NetworkInteractor.getInstance(Requery.Response())
        return request.post( url,body) as Observable<Requery.Response>
    }
}
