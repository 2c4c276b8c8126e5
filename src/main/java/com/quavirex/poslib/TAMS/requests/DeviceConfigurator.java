/*
 * Wraps TerminalOperations calls for terminal setup: fetching keys, fetching terminal parameters
 * and running the end-of-day totals request. Every public method is synchronized on the instance,
 * so calls through one configurator run one at a time. downloadConfigurationAndRunEOD can still
 * call the other two because Java monitors are reentrant. Apart from the key download, each
 * request first decrypts the KeyHolder's session keys for the terminal ID and uses the second of
 * them.
 */
package com.quavirex.poslib.TAMS.requests;

import android.content.Context;

import com.quavirex.poslib.TAMS.tams.TerminalOperations;
import com.quavirex.poslib.commons.Utility;
import com.quavirex.poslib.host.entities.ConfigData;
import com.quavirex.poslib.host.entities.ConnectionData;
import com.quavirex.poslib.host.entities.KeyHolder;
import com.quavirex.poslib.utils.Utilities;

public class DeviceConfigurator {


    public synchronized KeyHolder downloadTerminalKeys(ConnectionData connectionData) throws Exception {
        String encryptedMasterKey = TerminalOperations.getMasterKey(connectionData);
        // The array is read by position: index 0 is the session key, 1 the TWK and 2 the BDK, so
        // it must hold at least three entries.
        String[] sessionKeys = TerminalOperations.getSessionKeys(connectionData);
        String sessionKey = sessionKeys[0];
        String twk = sessionKeys[1];
        String bdk = sessionKeys[2];

        String bdkCheckDigits = Utility.xorHexString("", "");

        KeyHolder keyHolder = new KeyHolder(encryptedMasterKey, twk, bdkCheckDigits, sessionKey);
        keyHolder.setBDK(bdk);
        return keyHolder;
    }

    public synchronized ConfigData downloadTerminalConfiguration(Context context, ConnectionData connectionData, KeyHolder keyHolder) throws Exception {
        String[] sessionKeys = TerminalOperations.decryptSessionKeys(connectionData.getTerminalID(), keyHolder.getTamsKeyHolder());
        String twk = sessionKeys[1];
        String deviceID = Utilities.getDeviceIdentifier(context);
        return TerminalOperations.getTerminalParameters(connectionData, deviceID, twk);
    }


    public synchronized String runOnlineEOD(ConnectionData connectionData, KeyHolder keyHolder, String someValue) throws Exception {
        String[] sessionKeys = TerminalOperations.decryptSessionKeys(connectionData.getTerminalID(), keyHolder.getTamsKeyHolder());
        String twk = sessionKeys[1];

        return TerminalOperations.performEFTTotals(connectionData, someValue, twk);
    }



    public synchronized ConfigData downloadConfigurationAndRunEOD(Context context, ConnectionData connectionData, KeyHolder keyHolder) throws Exception {
        ConfigData configData = downloadTerminalConfiguration(context, connectionData, keyHolder);
        String something = "";
        String eodParameters = runOnlineEOD(connectionData, keyHolder, something);
        // The value sent as the batch argument is stored together with the end-of-day reply.
        configData.storeConfigData(something, eodParameters);
        return configData;
    }



}
