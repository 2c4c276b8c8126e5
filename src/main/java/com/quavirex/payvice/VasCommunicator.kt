package com.quavirex.payvice

import android.content.Context

import com.quavirex.poslib.host.Host
import com.quavirex.poslib.host.entities.ConnectionData
import com.quavirex.poslib.host.entities.KeyHolder
import com.quavirex.poslib.host.entities.TransactionResult
import com.quavirex.poslib.utils.TransactionData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends a card purchase that carries a VAS payload to the card host chosen in the settings (the
 * app's HostInteractor), with the VAS terminal's own session and PIN keys. The host keeps the
 * request, so a declined card can be rolled back through the same HostInteractor.
 */
class VasCommunicator(
    private val context: Context,
    private val transactionData: TransactionData,
    private val connectionData: ConnectionData,
    private val keyHolder: KeyHolder
) {

    suspend fun processOnlineTransaction(): TransactionResult = withContext(Dispatchers.IO) {
        (context.applicationContext as App).hostInteractor
            .getTransactionResult(Host.TransactionType.PURCHASE, connectionData, transactionData,
                keyHolder.sessionKey, keyHolder.pinKey)
            .blockingGet()
    }
}
