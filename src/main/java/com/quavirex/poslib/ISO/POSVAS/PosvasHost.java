/*
 * Serves POSVAS through two paths. Key and parameter downloads go straight to a
 * PosvasDeviceConfigurator, using the context given at construction. Each online transaction gets
 * its own request object: initiateOnlineTransaction picks the request class from the transaction
 * type, stores it in the shared transaction field, then runs it. The field already points at the
 * new request when processing starts. rollBackTransaction works only after at least one
 * initiateOnlineTransaction call has stored a request.
 */
package com.quavirex.poslib.ISO.POSVAS;

import android.content.Context;

import androidx.annotation.Nullable;

import com.quavirex.poslib.ISO.POSVAS.requests.PosvasCashBackTransaction;
import com.quavirex.poslib.ISO.POSVAS.requests.PosvasDefaultTransaction;
import com.quavirex.poslib.ISO.POSVAS.requests.PosvasPurchaseTransaction;
import com.quavirex.poslib.ISO.POSVAS.requests.PosvasRefundTransaction;
import com.quavirex.poslib.ISO.POSVAS.requests.PosvasReversalTransaction;
import com.quavirex.poslib.ISO.common.IsoReversalTransactionData;
import com.quavirex.poslib.host.Host;
import com.quavirex.poslib.host.entities.ConfigData;
import com.quavirex.poslib.host.entities.ConnectionData;
import com.quavirex.poslib.host.entities.KeyHolder;
import com.quavirex.poslib.host.entities.TransactionResult;
import com.quavirex.poslib.utils.TransactionData;

/**
 * Builds one POSVAS request per online call and keeps the latest one, so rollBackTransaction acts
 * on it. POSVAS has purchase, cash back, refund and reversal requests.
 */
public class PosvasHost implements Host {
    private Context context;
    /**
     * This is the request built by the latest initiateOnlineTransaction call. It is null until
     * then, and each later call replaces it rather than clearing it, so rollBackTransaction always
     * targets the newest one.
     */
    private PosvasDefaultTransaction transaction;
    private PosvasDeviceConfigurator posvasDeviceConfigurator = new PosvasDeviceConfigurator();

    public PosvasHost(Context context) {
        this.context = context;
    }

    @Override
    public KeyHolder downloadTerminalKeys(ConnectionData connectionData) throws Exception {
        return posvasDeviceConfigurator.downloadTerminalKeys(context, connectionData);
    }

    @Override
    public ConfigData downloadTerminalParameters(ConnectionData connectionData, KeyHolder keyHolder) throws Exception {
        return posvasDeviceConfigurator.downloadTerminalConfiguration(context, connectionData, keyHolder);
    }

    @Override
    public TransactionResult initiateOnlineTransaction(TransactionType transactionType, ConnectionData connectionData, TransactionData transactionData, @Nullable String sessionKey, @Nullable String pinKey) {
        switch (transactionType) {
            case PURCHASE:
                transaction = new PosvasPurchaseTransaction(context, connectionData, transactionData, sessionKey, pinKey);
                break;
            case PURCHASE_WITH_CASH_BACK:
                transaction = new PosvasCashBackTransaction(context, connectionData, transactionData, sessionKey, pinKey);
                break;
            // Refund and reversal need the original transaction's data, so for these types
            // transactionData must be an IsoReversalTransactionData. Any other TransactionData
            // fails the cast with ClassCastException before the field is replaced.
            case REFUND:
                transaction = new PosvasRefundTransaction(context, connectionData, (IsoReversalTransactionData) transactionData, sessionKey, pinKey);
                break;
            case REVERSAL:
                transaction = new PosvasReversalTransaction(context, connectionData, (IsoReversalTransactionData) transactionData, sessionKey, pinKey);
                break;
            // Any other type, such as BALANCE_INQUIRY, throws here before the field is assigned.
            // An earlier request therefore stays the rollback target.
            default:
                throw new IllegalArgumentException("POSVAS does not support " + transactionType);
        }
        return transaction.processOnlineTransaction();
    }

    @Override
    public TransactionResult rollBackTransaction() {
        // Calling this before any online transaction finds the field null and throws instead of
        // returning a result.
        if (transaction == null) {
            throw new RuntimeException("No transaction found");
        }
        return transaction.rollBack();
    }
}
