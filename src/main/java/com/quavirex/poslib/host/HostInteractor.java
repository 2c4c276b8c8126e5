/*
 * Wraps each blocking Host call in Single.fromCallable. Nothing reaches the host until
 * subscription, every subscription makes a fresh call, and an exception thrown by the host arrives
 * as onError. The callables read the host field when they run, so a host set through a later
 * getInstance is used even by Singles built earlier. No scheduler is chosen here, so the call runs
 * on the subscribing thread unless the caller adds subscribeOn.
 */
package com.quavirex.poslib.host;

import android.util.Log;

import com.quavirex.poslib.host.entities.ConfigData;
import com.quavirex.poslib.host.entities.ConnectionData;
import com.quavirex.poslib.host.entities.KeyHolder;
import com.quavirex.poslib.host.entities.TransactionResult;
import com.quavirex.poslib.utils.TransactionData;

import io.reactivex.Single;

import java.util.concurrent.Callable;

/**
 * Wrapper around all actions that involve the {@link Host}
 *
 */
public class HostInteractor {

    private static HostInteractor ourInstance = new HostInteractor();
    private Host host;


    private HostInteractor() {
    }

    public static HostInteractor getInstance(Host host) {
        ourInstance.host = host;
        return ourInstance;
    }

    public Single<KeyHolder> getKeyHolder(final ConnectionData connectionData) {
        return Single.fromCallable(new Callable<KeyHolder>() {
            @Override
            public KeyHolder call() throws Exception {
                // Logs the connection data's string form at debug level on every subscription.
                Log.d("IntrestedContentValues >>>>>> ", connectionData + "");
                return host.downloadTerminalKeys(connectionData);
            }
        });
    }

    public Single<ConfigData> getConfigData(final ConnectionData connectionData, final KeyHolder keyHolder) {
        return Single.fromCallable(new Callable<ConfigData>() {
            @Override
            public ConfigData call() throws Exception {
                return host.downloadTerminalParameters(connectionData, keyHolder);
            }
        });
    }

    public Single<TransactionResult> getTransactionResult(final Host.TransactionType type, final ConnectionData connectionData, final TransactionData data, final String accountKey, final String pinKey) {
        return Single.fromCallable(new Callable<TransactionResult>() {
            @Override
            public TransactionResult call() throws Exception {
                // accountKey is passed as the host's sessionKey argument.
                TransactionResult result = host.initiateOnlineTransaction(
                        type,
                        connectionData,
                        data,
                        accountKey,
                        pinKey);

                return result;
            }
        });
    }

    /**
     * Takes no arguments; which transaction is rolled back is left entirely to the host.
     */
    public Single<TransactionResult> rollBackTransaction() {
        return Single.fromCallable(new Callable<TransactionResult>() {
            @Override
            public TransactionResult call() throws Exception {
                return host.rollBackTransaction();
            }
        });
    }
}
