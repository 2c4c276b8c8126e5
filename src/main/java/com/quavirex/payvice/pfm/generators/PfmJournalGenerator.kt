package com.quavirex.payvice.pfm.generators

import com.lornetro.richard.payviceconnect.model.Journal
import com.quavirex.payvice.models.TransactionModel
import com.quavirex.payvice.pfm.models.ConfigData
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The journal entry of one sale for the old VAS client's pfm field. A wallet sale has no card
 * transaction (transaction = null): only the product, the wallet id, the amount if given and the
 * time are filled.
 * A card sale copies the card host's reply from the transaction.
 */
class PfmJournalGenerator(
    private val transaction: TransactionModel?,
    @Suppress("UNUSED_PARAMETER") configData: ConfigData?,
    private val reversed: Boolean,
    private val amount: String?,
    @Suppress("UNUSED_PARAMETER") extra: Any?
) {
    fun generateJournal(product: String): Journal {
        val journal = Journal(product = product, terminalId = SecureStorage.retrieve(Helper.TERMINAL_ID, ""),
            amount = amount?.toLongOrNull() ?: 0, reversed = reversed,
            time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()))
        transaction?.let {
            journal.terminalId = it.terminalID
            journal.merchantId = it.merchantId
            journal.stan = it.stan
            journal.rrn = it.rrn
            journal.authCode = it.authID
            journal.maskedPan = it.pan
            journal.cardHolder = it.cardholderName
            journal.amount = it.amount
            journal.transactionType = it.transactionType.name
            journal.responseCode = it.responseCode
            journal.approved = it.isApproved
        }
        return journal
    }
}
