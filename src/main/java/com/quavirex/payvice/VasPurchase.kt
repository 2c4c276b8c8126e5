/*
 * Runs one card purchase for a VAS transaction: it loads keys into the reader, reads the card
 * through the EMV interactor, then sends the result online through VasCommunicator.
 * getTransactionResult returns a Single that starts the EMV purchase on an IO thread and, once
 * card data arrives, builds TransactionData from the constructor's inputs, the stored keys and the
 * notification receiver kept in SecureStorage. The init block subscribes to the EMV status stream
 * only to log each state.
 */
package com.quavirex.payvice

import android.content.Context
import android.util.Log

import androidx.lifecycle.LifecycleOwner

import com.quavirex.newland.NewlandDevice
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.poslib.commons.emv.EmvTransactionType
import com.quavirex.poslib.deviceinterface.interactors.EmvInteractor
import com.quavirex.poslib.host.HostInteractor
import com.quavirex.poslib.host.dao.PosLibDatabase
import com.quavirex.poslib.host.entities.ConfigData
import com.quavirex.poslib.host.entities.ConnectionData
import com.quavirex.poslib.host.entities.KeyHolder
import com.quavirex.poslib.host.entities.TransactionResult
import com.quavirex.poslib.utils.InputData
import com.quavirex.poslib.utils.TransactionData

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.runBlocking

import org.jetbrains.anko.doAsync

class VasPurchase(
    owner: LifecycleOwner,
    val db: PosLibDatabase,
    val inputData: InputData,
    val hostInteractor: HostInteractor,
    var connData: ConnectionData,
    val emvInteractor: EmvInteractor,
    var configData: ConfigData,
    var keyHolder: KeyHolder,
    var context: Context,
    val refcode: String,
    val vasTransaction: String,
    val virtualTid: String
) {
    init {
        emvInteractor.observeStatus().subscribe {
            Log.d("VAS_PURCHASE", it.state.toString())

        }
    }

    fun getTransactionResult(): Single<TransactionResult> {
        // doAsync runs the key load on a background thread and returns at once; the EMV chain
        // below does not wait for it.
        doAsync {
            val key = keyHolder.masterKey
            val pinkey = keyHolder.pinKey

            Log.d("okh", "Loading master and pin keys")

            //load keys
            NewlandDevice.loadKeys(key, pinkey)}

        // Only subscribeOn is set here; the caller picks the thread that receives the result.
        return emvInteractor.startEmvTransaction(inputData.amount, inputData.additionalAmount, EmvTransactionType.EMV_PURCHASE)
            .subscribeOn(Schedulers.io())
            .flatMap {
                // Read from SecureStorage under Helper.NOTIFICATION_ID, with an empty default when
                // nothing is stored.
                val notificationReceiver = SecureStorage.retrieve(Helper.NOTIFICATION_ID,"")
                val transactionData =
                    TransactionData(inputData, it, configData, keyHolder, refcode,
                        vasTransaction, notificationReceiver, virtualTid)
                // A new communicator is built for each card read, holding this transaction's data
                // and connection.
                val comm = VasCommunicator(context, transactionData, connData,keyHolder)
                // runBlocking bridges the suspending online call into the Single: it blocks the
                // thread until processOnlineTransaction returns, and its result or exception
                // becomes the Single's.
                return@flatMap Single.fromCallable{
                    runBlocking{ comm.processOnlineTransaction()}
                }
            }


    }
}
