/*
 * Common base for the GTMS request classes: it keeps all inherited request behaviour and changes
 * only how the master key is recovered.
 */
package com.quavirex.poslib.ISO.GTMS.requests;

import android.content.Context;

import androidx.annotation.Nullable;

import com.quavirex.poslib.ISO.GTMS.GtmsKeyProcessor;
import com.quavirex.poslib.ISO.POSVAS.requests.PosvasDefaultTransaction;
import com.quavirex.poslib.host.entities.ConnectionData;
import com.quavirex.poslib.utils.TransactionData;

public abstract class GtmsDefaultTransaction extends PosvasDefaultTransaction {

    public GtmsDefaultTransaction(Context context, ConnectionData connectionData, TransactionData transactionData, @Nullable String merchantLocation, @Nullable String merchantName) {
        super(context, connectionData, transactionData, merchantLocation, merchantName);
    }

    /**
     * Routes master-key recovery through GtmsKeyProcessor.getMasterKey, the same call
     * GtmsDeviceConfigurator makes.
     */
    @Override
    protected String decryptMasterKey(String masterKey, boolean isTestPlatform) {
        return GtmsKeyProcessor.getMasterKey(masterKey, isTestPlatform);
    }

}
