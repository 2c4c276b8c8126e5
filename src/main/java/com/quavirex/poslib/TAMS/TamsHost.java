/*
 * Implements Host for a TAMS-style backend. Key and parameter downloads go through a
 * DeviceConfigurator. Each online transaction builds a Transaction stamped with a per-device
 * sequence number and hands it to a new TransactionProcessor. The sequence counter lives in
 * private SharedPreferences and is reset to 1 whenever parameters are downloaded or end of day
 * runs. The processor from the latest transaction is kept so that rollBackTransaction can act on
 * it, so a rollback must come after initiateOnlineTransaction.
 */
package com.quavirex.poslib.TAMS;

import android.content.Context;

import androidx.annotation.Nullable;

import com.quavirex.poslib.TAMS.requests.DeviceConfigurator;
import com.quavirex.poslib.TAMS.requests.TransactionProcessor;
import com.quavirex.poslib.TAMS.tams.Transaction;
import com.quavirex.poslib.host.Host;
import com.quavirex.poslib.host.entities.ConfigData;
import com.quavirex.poslib.host.entities.ConnectionData;
import com.quavirex.poslib.host.entities.KeyHolder;
import com.quavirex.poslib.host.entities.TransactionResult;
import com.quavirex.poslib.utils.TransactionData;

public class TamsHost implements Host {
    /**
     * Replaced on every initiateOnlineTransaction call and null until the first one, in which case
     * rollBackTransaction throws.
     */
    private TransactionProcessor transactionProcessor;
    private static String PREF = "tams_prefs";
    private static String SEQUENCE_NUMBER = "sequence_no";
    private DeviceConfigurator deviceConfigurator;
    private Context context;

    public TamsHost(Context context) {
        this.deviceConfigurator = new DeviceConfigurator();
        this.context = context;
    }

    @Override
    public KeyHolder downloadTerminalKeys(ConnectionData connectionData) throws Exception {
        return deviceConfigurator.downloadTerminalKeys(connectionData);
    }

    @Override
    public ConfigData downloadTerminalParameters(ConnectionData connectionData, KeyHolder keyHolder) throws Exception {
        // Restarting the counter here means the first transaction after a configuration uses
        // sequence number 1.
        resetSequenceNumber();
        return deviceConfigurator.downloadConfigurationAndRunEOD(context, connectionData, keyHolder);
    }

    public int runEOD(ConnectionData connectionData, KeyHolder keyHolder, int batchNumber) throws Exception {
        resetSequenceNumber();
        // The host's end-of-day reply is parsed as a decimal integer, so a non-numeric reply
        // reaches the caller as a NumberFormatException.
        return Integer.parseInt(deviceConfigurator.runOnlineEOD(connectionData, keyHolder, String.valueOf(batchNumber)));
    }

    @Override
    public TransactionResult initiateOnlineTransaction(TransactionType transactionType, ConnectionData connectionData, TransactionData transactionData, @Nullable String param1, @Nullable String param2) {

        // Types with no case below, such as ROLLBACK, are sent as NONE, and a cash-advance
        // purchase is sent as a plain PURCHASE.
        TransactionType type = TransactionType.NONE;
        switch (transactionType) {
            case BALANCE_INQUIRY:
                type = TransactionType.BALANCE_INQUIRY;
                break;
            case PURCHASE:
                type = TransactionType.PURCHASE;
                break;
            case PURCHASE_WITH_CASH_ADVANCE:
                type = TransactionType.PURCHASE;
                break;
            case PURCHASE_WITH_CASH_BACK:
                type = TransactionType.PURCHASE_WITH_CASH_BACK;
                break;
            case REFUND:
                type = TransactionType.REFUND;
                break;
            case REVERSAL:
                type = TransactionType.REVERSAL;
                break;
        }
        int sequenceNumber = getAndUpdateSequenceNumber();

        Transaction transaction = new Transaction(sequenceNumber, type, transactionData);

        transactionProcessor = new TransactionProcessor(connectionData, transactionData.getKeyHolder(), transaction);

        TransactionResult transactionResult = transactionProcessor.processTransaction();
        // A rollback consumes an extra sequence number, so move the stored counter past it
        int returnedSequenceNumber = Integer.parseInt(transaction.getSequenceNumber());
        // Example: this transaction took 5 and stored 6. A rollback takes 6 through the
        // processor's increment, so the returned number is 6, which exceeds 5, and 7 is stored.
        // With no rollback the returned value is 5 and the stored 6 stands.
        if (returnedSequenceNumber > sequenceNumber) {
            returnedSequenceNumber += 1;
            saveSequenceNumber(returnedSequenceNumber);
        }

        return transactionResult;
    }

    @Override
    public TransactionResult rollBackTransaction() {
        if (transactionProcessor == null) {
            throw new RuntimeException("No transaction found");
        }
        return transactionProcessor.rollBack();
    }

    public void resetSequenceNumber() {
        saveSequenceNumber(1);
    }

    private void saveSequenceNumber(int sequenceNumber) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putInt(SEQUENCE_NUMBER, sequenceNumber).apply();
    }

    /**
     * Returns the stored value, or 1 when none is stored, and writes that value plus one, so two
     * calls in a row yield 1 then 2.
     */
    public int getAndUpdateSequenceNumber()
    {
        int sequenceNumber = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getInt(SEQUENCE_NUMBER, 1);
        saveSequenceNumber(sequenceNumber+1);
        return sequenceNumber;
    }
}
