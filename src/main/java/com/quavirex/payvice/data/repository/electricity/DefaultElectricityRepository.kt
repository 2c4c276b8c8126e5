/*
 * Implements ElectricityRepository by sending the meter lookup and the unit purchase to the remote
 * data source with the caller's token and signature. Each result is asserted non-null with `!!`,
 * so a null from the source surfaces here as a NullPointerException.
 */
package com.quavirex.payvice.data.repository.electricity

import com.quavirex.payvice.data.source.remote.electricity.DefaultElectricityRemoteDataSource
import com.quavirex.payvice.vas.electricity.model.ElectricityModel
import retrofit2.Response

class DefaultElectricityRepository(private val defaultElectricDateSource:DefaultElectricityRemoteDataSource) :ElectricityRepository {
    override suspend fun lookUpMeterNumber(meterLookupRequest: ElectricityModel.MeterLookupRequest,token:String,signature:String): Response<ElectricityModel.MeterLookupResponse> {
        return defaultElectricDateSource.lookupMeterNumber(meterLookupRequest,token,signature)!!
    }

    override suspend fun purchaseUnits(paymentRequest: ElectricityModel.PaymentRequest,token:String,signature:String): Response<ElectricityModel.PaymentResponse> {
        return defaultElectricDateSource.purchaseUnits(paymentRequest,token,signature)!!
    }
}
