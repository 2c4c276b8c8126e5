/*
 * Posts request bodies to Smile endpoints through NetworkInteractor, one method per call, and
 * casts each untyped result to an Observable of the matching SmileModel response.
 */
package com.lornetro.richard.payviceconnect.Processes

import android.util.Log

import com.quavirex.payvice.vas.internet.model.SmileModel
import com.lornetro.richard.payviceconnect.wrapper.NetworkInteractor

import io.reactivex.Observable

class SmileProcess {


    fun getBundleResponseObservable(url: String, body: String): Observable<SmileModel.SmileGetBundleResponse> {
        val request = NetworkInteractor.getInstance((SmileModel.SmileGetBundleResponse()))
        return request.post(url,body) as Observable<SmileModel.SmileGetBundleResponse>
    }

    fun subscribeSmile(url: String, body: String): Observable<SmileModel.SmileSuccessResponse> {
        val request = NetworkInteractor.getInstance(SmileModel.SmileSuccessResponse())
        // Passes 90 as a third argument to post, which the bundle and validation calls omit.
        return request.post(url,body,90) as Observable<SmileModel.SmileSuccessResponse>
    }

    fun validateSmileCus(url: String, body: String): Observable<SmileModel.SmileValidateCustomerResponse>{
        // Writes the raw request body to the Android log under the tag bodyres before posting.
        Log.i("bodyres",body)
        val  request= NetworkInteractor.getInstance(SmileModel.SmileValidateCustomerResponse())
        return request.post(url,body) as Observable<SmileModel.SmileValidateCustomerResponse>
    }

    fun smileTransactionStatus(url: String, body: String): Observable<SmileModel.SmileSuccessResponse>{
        val request = NetworkInteractor.getInstance(SmileModel.SmileSuccessResponse())
        // Uses the same response type as subscribeSmile but passes 40 instead of 90 as the third
        // post argument.
        return request.post(url,body,40) as Observable<SmileModel.SmileSuccessResponse>
    }
}
