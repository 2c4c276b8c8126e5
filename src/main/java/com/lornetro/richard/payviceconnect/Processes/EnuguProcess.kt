/*
 * Posts Enugu lookup and payment requests through NetworkInteractor and returns each reply as an
 * Observable of its own response type.
 */
package com.lornetro.richard.payviceconnect.Processes

import com.lornetro.richard.payviceconnect.model.EnuguModel
import com.lornetro.richard.payviceconnect.wrapper.NetworkInteractor

import io.reactivex.Observable

class EnuguProcess {

    fun LookUp(url: String, postBody: String): Observable<EnuguModel.LookupResponse>{
            // The cast below is unchecked, so an item of the wrong element type fails only when a
            // subscriber uses it.
            val request=NetworkInteractor.getInstance(EnuguModel.LookupResponse())
            return request.post(url,postBody) as Observable<EnuguModel.LookupResponse>
        }

    fun pay(url: String, postBody: String): Observable<EnuguModel.PayResponse>{
            val request=NetworkInteractor.getInstance(EnuguModel.PayResponse())
            return request.post(url,postBody) as Observable<EnuguModel.PayResponse>
        }

    }
