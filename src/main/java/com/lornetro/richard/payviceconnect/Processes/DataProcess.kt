/*
 * Posts a caller-built body to a caller-given URL for a plan lookup or a subscription. Each method
 * builds a NetworkInteractor from a blank reply of the wanted type and casts post's result to it;
 * erasure leaves that cast unchecked.
 */
package com.lornetro.richard.payviceconnect.Processes

import com.lornetro.richard.payviceconnect.model.DataModel
import com.lornetro.richard.payviceconnect.wrapper.NetworkInteractor

import io.reactivex.Observable

class DataProcess {
    fun lookUp(url: String, body: String): Observable<DataModel.DataLookUpResponse> {
        val request = NetworkInteractor.getInstance(DataModel.DataLookUpResponse())
        return request.post(url, body) as Observable<DataModel.DataLookUpResponse>
    }

    fun subscribe(url: String, body: String): Observable<DataModel.DataSubscriptionResponse> {
        val request = NetworkInteractor.getInstance(DataModel.DataSubscriptionResponse())
        return request.post(url, body) as Observable<DataModel.DataSubscriptionResponse>
    }
}
