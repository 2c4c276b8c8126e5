/*
 * Implements JambRepository as a stateless pass-through. Each suspend call forwards its request
 * model, token and signature to JambRemoteDataSource and returns that Retrofit Response unchanged.
 * Nothing is caught, so exceptions from the data source reach the caller.
 */
package com.quavirex.payvice.data.repository.jamb

import com.quavirex.payvice.data.source.remote.jamb.JambRemoteDataSource
import com.quavirex.payvice.vas.jamb.model.ConfirmCode
import com.quavirex.payvice.vas.jamb.model.ConfirmCodeResponse
import com.quavirex.payvice.vas.jamb.model.GeneretePin
import com.quavirex.payvice.vas.jamb.model.GeneretePinResponse
import com.quavirex.payvice.vas.jamb.model.Lookup
import com.quavirex.payvice.vas.jamb.model.LookupResponse
import com.quavirex.payvice.vas.jamb.model.Requery
import com.quavirex.payvice.vas.jamb.model.RequeryResponse

import retrofit2.Response

/**
 * Instill the implementation for data handling
 * @property jambRemoteDataSource JambRemoteDataSource
 * @constructor
 */
class DefaultJambRepository(
    private val jambRemoteDataSource: JambRemoteDataSource
) :
    JambRepository {

    /**
     * Maps to doServiceCheck. The data source method names differ from these, so trace each call
     * by the delegated name.
     */
    override suspend fun LookupService(
        lookupDetails: Lookup,
        token: String,
        signature: String
    ): Response<LookupResponse> {
        return jambRemoteDataSource.doServiceCheck(
            lookupDetails, token, signature
        )
    }

    override suspend fun confirmCode(
        confirmCodeDetails: ConfirmCode,
        token: String,
        signature: String
    ): Response<ConfirmCodeResponse> {
        // Maps to validateCode on the data source.
        return jambRemoteDataSource.validateCode(confirmCodeDetails, token, signature)
    }

    override suspend fun requery(
        requeryDetails: Requery,
        token: String,
        signature: String
    ): Response<RequeryResponse> {
        // Maps to doRequery. The Response is not inspected here, so the caller must check
        // isSuccessful and the body itself.
        return jambRemoteDataSource.doRequery(requeryDetails, token, signature)
    }

    override suspend fun generetePin(
        generatePinDetails: GeneretePin,
        token: String,
        signature: String
    ): Response<GeneretePinResponse> {
        // Maps to getPin, with the arguments passed through in the same order.
        return jambRemoteDataSource.getPin(generatePinDetails, token, signature)
    }

}
