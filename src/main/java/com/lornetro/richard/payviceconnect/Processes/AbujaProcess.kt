/*
 * Posts a caller-built body to a caller-given URL, once for a lookup and once for a purchase. Each
 * method builds a NetworkInteractor from a blank reply of the wanted type and casts what post
 * returns to an Observable of that type.
 */
package com.lornetro.richard.payviceconnect.Processes

import com.lornetro.richard.payviceconnect.model.AbujaModel
import com.lornetro.richard.payviceconnect.wrapper.NetworkInteractor

import io.reactivex.Observable

class AbujaProcess {
    fun lookup(url: String, body: String): Observable<AbujaModel.LookUpResponse> {
        val request = NetworkInteractor.getInstance(AbujaModel.LookUpResponse())
        return request.post(url, body) as Observable<AbujaModel.LookUpResponse>
    }

    fun payBill(url: String, body: String): Observable<AbujaModel.PurchaseResponse> {
        val request = NetworkInteractor.getInstance(AbujaModel.PurchaseResponse())
        return request.post(url, body) as Observable<AbujaModel.PurchaseResponse>
    }
}
