/*
 * Sends StarTimes payment and smart-card lookup requests through the Payvice services client.
 * Terminal and user IDs come from secure storage, and type and channel are fixed values. Payment
 * requests also carry a Pfm record built from a cable TV journal and a state snapshot. Both calls
 * do the network work on the io scheduler and deliver the single result on the Android main
 * thread.
 */
package com.quavirex.payvice.startimes.interactor

import android.content.Context

import com.quavirex.payvice.pfm.generators.PfmJournalGenerator
import com.quavirex.payvice.pfm.generators.PfmStateGenerator
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.StringUtils
import com.quavirex.payvice.util.getPayviceServices
import com.lornetro.richard.payviceconnect.model.Pfm
import com.lornetro.richard.payviceconnect.model.StartimesModel

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class StartimesInteractorImpl(val context: Context) : StartimesInteractor {

    /**
     * Built on the first subscribe call and then reused for every later payment from this
     * instance, so its journal and state reflect that first moment.
     */
    private val pfm: Pfm by lazy {
        val journal = PfmJournalGenerator(null, null, false, null, null).generateJournal("Cable TV")
        val state = PfmStateGenerator(context).generateState()
        Pfm(state, journal)
    }

    /**
     * Fetched from SecureStorage on first use and cached for this instance's lifetime, so a later
     * change in storage is not picked up.
     */
    private val terminalId: String by lazy { SecureStorage.retrieve(Helper.TERMINAL_ID, "") }
    private val type: String = "default"
    private val channel: String = "ANDROID"
    private val userId: String by lazy { SecureStorage.retrieve(Helper.USER_ID, "") }

    override fun subscribe(authPin: String, password: String, customerName: String, phone: String, productCode: String,
                           bouquet: String, paymentMethod: String, smartCardCode: String, amount: Int): Single<StartimesModel.payResponse> {

        // A fresh client reference is generated for each payment call, unlike the cached fields.
        val client_ref = StringUtils.getClientRef(context, "")

        // Arguments are positional, so their order must match the payRequest constructor. Only pfm
        // is named.
        val payRequest = StartimesModel.payRequest(terminalId, userId, password, type, channel, smartCardCode,
                customerName, phone, productCode, bouquet, amount, paymentMethod, authPin, client_ref, pfm = pfm)

        // If the source completes empty or emits more than one item, the Single signals an error.
        return Single.fromObservable(getPayviceServices(context).StartimesPayment(payRequest))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

    }

    override fun validateNumber(smartCardCode: String): Single<StartimesModel.lookupResponse> {

        // Here channel is sent as merchantCode and type as userType.
        val lookupRequest = StartimesModel.lookupRequest(merchantCode = channel, terminalId = terminalId,
                userId = userId, userType = type, smartCardCode = smartCardCode
        )
        return Single.fromObservable(getPayviceServices(context).StartimesLookup(lookupRequest))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
