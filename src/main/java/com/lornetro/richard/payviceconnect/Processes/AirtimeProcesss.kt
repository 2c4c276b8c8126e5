package com.lornetro.richard.payviceconnect.Processes

import com.lornetro.richard.payviceconnect.model.AirtimeModel
import com.lornetro.richard.payviceconnect.wrapper.NetworkInteractor

import io.reactivex.Observable

/**
 * One purchase request; the same body answers as a VTU top-up or as an airtime PIN.
 */
class AirtimeProcesss(private val url: String, private val body: String) {

    fun getres(): Observable<AirtimeModel.AirtimeResponse> {
        val request = NetworkInteractor.getInstance(AirtimeModel.AirtimeResponse())
        return request.post(url, body) as Observable<AirtimeModel.AirtimeResponse>
    }

    fun getPinres(): Observable<AirtimeModel.AirtimePinResponse> {
        val request = NetworkInteractor.getInstance(AirtimeModel.AirtimePinResponse())
        return request.post(url, body) as Observable<AirtimeModel.AirtimePinResponse>
    }
}
