package com.quavirex.payviceforagents

import android.app.Application

import com.quavirex.payvice.App
import com.quavirex.poslib.host.entities.TransactionResult

import java.util.concurrent.Executors

/**
 * Keeps card transaction results in poslib.db (TransactionResult, looked up later by RRN). Room
 * refuses main-thread writes, so the save runs on a background thread.
 */
class DbManager(private val application: Application) {

    fun saveTransactionData(result: TransactionResult) {
        writer.execute { (application as App).posLibDatabase.transactionResultDao.save(result) }
    }

    companion object {
        private val writer = Executors.newSingleThreadExecutor()
    }
}
