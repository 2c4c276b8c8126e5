/*
 * Implements the Host contract for GTMS. Key and parameter downloads go straight to one
 * GtmsDeviceConfigurator, and each online transaction is handled by a request class chosen from
 * its transaction type. The chosen request object is kept in a field. rollBackTransaction
 * therefore works only after initiateOnlineTransaction has created one, and it acts on the most
 * recently created request.
 */
package com.quavirex.poslib.ISO.GTMS;

import android.content.Context;

import androidx.annotation.Nullable;

import com.quavirex.poslib.ISO.GTMS.requests.GtmsBalanceInquiryTransaction;
import com.quavirex.poslib.ISO.GTMS.requests.GtmsCashAdvanceTransaction;
import com.quavirex.poslib.ISO.GTMS.requests.GtmsCashBackTransaction;
import com.quavirex.poslib.ISO.GTMS.requests.GtmsDefaultTransaction;
import com.quavirex.poslib.ISO.GTMS.requests.GtmsPurchaseTransaction;
import com.quavirex.poslib.ISO.GTMS.requests.GtmsRefundTransaction;
import com.quavirex.poslib.ISO.GTMS.requests.GtmsReversalTransaction;
import com.quavirex.poslib.ISO.common.IsoReversalTransactionData;
import com.quavirex.poslib.host.Host;
import com.quavirex.poslib.host.entities.ConfigData;
import com.quavirex.poslib.host.entities.ConnectionData;
import com.quavirex.poslib.host.entities.KeyHolder;
import com.quavirex.poslib.host.entities.TransactionResult;
import com.quavirex.poslib.utils.TransactionData;

public class GtmsHost implements Host {
    /**
     * Context given at construction, passed to the configurator on each download and to every
     * request object.
     */
    private Context context;
    /**
     * Replaced on each call that reaches a case, before processing runs, so it holds the request
     * even when that request fails. An unsupported type throws before assignment and leaves the
     * previous request in place.
     */
    private GtmsDefaultTransaction transaction;
    private GtmsDeviceConfigurator gtmsDeviceConfigurator = new GtmsDeviceConfigurator();

    public GtmsHost(Context context) {
        this.context = context;
    }

    @Override
    public KeyHolder downloadTerminalKeys(ConnectionData connectionData) throws Exception {
        return gtmsDeviceConfigurator.downloadTerminalKeys(context, connectionData);
    }

    /**
     * The keyHolder is passed through unchanged to the configurator along with the stored context.
     */
    @Override
    public ConfigData downloadTerminalParameters(ConnectionData connectionData, KeyHolder keyHolder) throws Exception{
        return gtmsDeviceConfigurator.downloadTerminalConfiguration(context, connectionData, keyHolder);
    }

    @Override
    public TransactionResult initiateOnlineTransaction(TransactionType transactionType, ConnectionData connectionData, TransactionData transactionData, @Nullable String merchantLocation, @Nullable String merchantName) {
        // Refund and reversal cast transactionData to IsoReversalTransactionData. Any other data
        // type throws ClassCastException here, outside any catch. A type with no case is refused.
        switch (transactionType) {
            case PURCHASE:
                transaction = new GtmsPurchaseTransaction(context, connectionData, transactionData, merchantLocation, merchantName);
                break;
            case BALANCE_INQUIRY:
                transaction = new GtmsBalanceInquiryTransaction(context, connectionData, transactionData, merchantLocation, merchantName);
                break;
            case REFUND:
                transaction = new GtmsRefundTransaction(context, connectionData, (IsoReversalTransactionData) transactionData, merchantLocation, merchantName);
                break;
            case REVERSAL:
                transaction = new GtmsReversalTransaction(context, connectionData, (IsoReversalTransactionData) transactionData, merchantLocation, merchantName);
                break;
            case PURCHASE_WITH_CASH_BACK:
                transaction = new GtmsCashBackTransaction(context, connectionData, transactionData, merchantLocation, merchantName);
                break;
            case PURCHASE_WITH_CASH_ADVANCE:
                transaction = new GtmsCashAdvanceTransaction(context, connectionData, transactionData, merchantLocation, merchantName);
                break;
            default:
                throw new IllegalArgumentException("GTMS does not support " + transactionType);
        }
        // The result comes straight from the request object, and nothing in this method catches
        // exceptions raised during processing.
        return transaction.processOnlineTransaction();
    }

    @Override
    public TransactionResult rollBackTransaction() {
        // Before any transaction this fails with a RuntimeException. Nothing clears the field
        // after a rollback, so a second call rolls back the same request again.
        if (transaction == null) {
            throw new RuntimeException("No transaction found");
        } else {
            return transaction.rollBack();
        }
    }
}
