/*
 * Two posts to caller-given URLs whose reply classes, lookUpResponse and purchaseResponse, keep
 * their lowercase names. Each method builds a NetworkInteractor from a blank reply instance and
 * casts post's result to an Observable of that class.
 */
package com.lornetro.richard.payviceconnect.Processes

import com.lornetro.richard.payviceconnect.model.PortharcourtModel
import com.lornetro.richard.payviceconnect.wrapper.NetworkInteractor

import io.reactivex.Observable

class PortharcourtProcess {
    fun lookUp(url: String, body: String): Observable<PortharcourtModel.lookUpResponse> {
        val request = NetworkInteractor.getInstance(PortharcourtModel.lookUpResponse())
        return request.post(url, body) as Observable<PortharcourtModel.lookUpResponse>
    }

    fun payBill(url: String, body: String): Observable<PortharcourtModel.purchaseResponse> {
        val request = NetworkInteractor.getInstance(PortharcourtModel.purchaseResponse())
        return request.post(url, body) as Observable<PortharcourtModel.purchaseResponse>
    }
}
