/*
 * Builds airtime, airtime PIN and data purchase requests and sends them through
 * getPayviceServices. Each call is wrapped as an RxJava Single that runs on the IO scheduler and
 * delivers on the Android main thread. Terminal ID, user ID and a Pfm record are read or built
 * lazily once per instance, then shared by every request. Each purchase fetches its own client
 * reference.
 */
package com.quavirex.payvice.baseimpl.interactor

import android.content.Context
import android.util.Log
import com.quavirex.payvice.base.interactor.AirtimeInteractor
import com.quavirex.payvice.pfm.generators.PfmJournalGenerator
import com.quavirex.payvice.pfm.generators.PfmStateGenerator
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.getPayviceServices
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.StringUtils
import com.lornetro.richard.payviceconnect.model.AirtimeModel
import com.lornetro.richard.payviceconnect.model.DataModel
import com.lornetro.richard.payviceconnect.model.Pfm
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AirtimeInteractorImpl(private val context: Context) : AirtimeInteractor {
    /**
     * Read from SecureStorage on first access and then cached, so a value stored later is not seen
     * by this instance; userId below behaves the same.
     */
    private val terminalId: String by lazy { SecureStorage.retrieve(Helper.TERMINAL_ID, "") }
    private val userId: String by lazy { SecureStorage.retrieve(Helper.USER_ID, "") }
    /**
     * Built once on first use and reused for every purchase; the journal is generated with the
     * label "Airtime" even for data requests.
     */
    private val pfm: Pfm by lazy {
        val journal = PfmJournalGenerator(null, null, false, null, null).generateJournal("Airtime")
        val state = PfmStateGenerator(context).generateState()
        Pfm(state, journal)
    }

    override fun getDataPlans(
        product: String
    ): Single<DataModel.DataLookUpResponse> {
        val dataLookUpDetails = DataModel.DataLookUpDetails(product)

        // singleOrError turns the service stream into a Single that fails with
        // NoSuchElementException if the stream completes empty, or with IllegalArgumentException
        // if it emits more than one item.
        return getPayviceServices(context).DataLookup(dataLookUpDetails)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .singleOrError()
    }

    override fun payForAirtime(
        phoneNumber: String,
        amount: Int,
        product: String,
        pin: String
    ): Single<AirtimeModel.AirtimeResponse> {
        val clientref = StringUtils.getClientRef(context, "")
        Log.d("clientrefAIrtime", "" + clientref)
        // Arguments are positional and must follow the AirtimeRequestDetails constructor order;
        // amount is sent as text, so 500 becomes "500".
        val airtimeRequestDetails = AirtimeModel.AirtimeRequestDetails(
            terminalId,
            userId,
            amount.toString(),
            phoneNumber,
            product,
            pin,
            "",
            clientref,
            pfm
        )
        return getPayviceServices(context).PurchaseAirtime(airtimeRequestDetails)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .singleOrError()
    }
    override fun payForAirtimePin(
        phoneNumber: String,
        amount: Int,
        product: String,
        pin: String
    ): Single<AirtimeModel.AirtimePinResponse> {
        val clientref = StringUtils.getClientRef(context, "")
        Log.d("clientrefAIrtime", "" + clientref)
        // Same request as payForAirtime; only the service call differs, PurchaseAirtimePin, which
        // yields an AirtimePinResponse.
        val airtimeRequestDetails = AirtimeModel.AirtimeRequestDetails(
            terminalId,
            userId,
            amount.toString(),
            phoneNumber,
            product,
            pin,
            "", clientref,
            pfm
        )
        return getPayviceServices(context).PurchaseAirtimePin(airtimeRequestDetails)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .singleOrError()

    }

    override fun payForData(
        phoneNumber: String,
        plan: DataModel.DataResponseElements,
        pin: String
    ): Single<DataModel.DataSubscriptionResponse> {
        val clientref = StringUtils.getClientRef(context, "")
        // Price, description and code come from the chosen plan, so no separate amount is taken
        // from the caller.
        val dataSubscriptionDetails = DataModel.DataSubscriptionDetails(
            terminalId,
            userId,
            "",
            pin,
            phoneNumber,
            plan.Type,
            plan.Amount,
            plan.Description,
            plan.Code,
            clientref,
            pfm
        )


        return getPayviceServices(context).DataSubscribe(dataSubscriptionDetails)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .singleOrError()
    }

    override fun payForPin(
        phoneNumber: String,
        plan: DataModel.DataResponseElements,
        pin: String
    ): Single<DataModel.DataSubscriptionResponse> {
        // Forwards unchanged to payForData, so it goes through DataSubscribe and returns a
        // DataSubscriptionResponse.
        return payForData(phoneNumber, plan, pin)
    }
}
