/*
 * Downloads one terminal's keys and then its parameters, in that order, since the parameter
 * request is hashed with the session key that the key download supplies. Each request takes the
 * next sequence number from the connection data as its STAN, and any host response code other than
 * "00" aborts with an exception. The adapter and the last request's parameters and bytes are kept
 * in protected fields. Subclasses can replace decryptMasterKey and
 * executeTerminalParameterDownloadRequest, which are protected.
 */
package com.quavirex.poslib.ISO.POSVAS;

import android.content.Context;

import com.quavirex.poslib.ISO.common.Constants;
import com.quavirex.poslib.ISO.common.IsoAdapter;
import com.quavirex.poslib.ISO.common.IsoParameterBuilder;
import com.quavirex.poslib.ISO.common.IsoTransactionExecutor;
import com.quavirex.poslib.commons.TripleDES;
import com.quavirex.poslib.host.entities.ConfigData;
import com.quavirex.poslib.host.entities.ConnectionData;
import com.quavirex.poslib.host.entities.KeyHolder;

import org.jpos.iso.ISOMsg;

import java.util.Map;

/**
 * Sets a terminal up on a POSVAS host: downloads its master, session and PIN keys (0800 9A/9B/9G,
 * each answered in field 53 as the wrapped key and its check value) and its parameters (0800 9C,
 * answered in field 62 as tag, length, value items).
 */
public class PosvasDeviceConfigurator {
    protected Map<Integer, String> isoParameter;
    protected IsoAdapter isoAdapter;
    protected byte[] isoMsgByteArray;

    protected String decryptMasterKey(String masterKey, boolean isTestPlatform) {
        return PosvasKeyProcessor.getMasterKey(masterKey, isTestPlatform);
    }

    /**
     * The keys are kept as the host sent them (wrapped); whether they are the test platform's is
     * found from the master key's check value.
     */
    public KeyHolder downloadTerminalKeys(Context context, ConnectionData connectionData) throws Exception {
        isoAdapter = new IsoAdapter(context);
        String tid = connectionData.getTerminalID();
        String masterKeyField = requestKey(context, connectionData,
                IsoParameterBuilder.buildTerminalMasterKeyDownloadParameters(tid, nextStan(connectionData)));
        // Field 53 holds the wrapped key in its first 32 characters and its check value after
        // them.
        String masterKey = masterKeyField.substring(0, 32);
        boolean isTestPlatform = false;
        // The live component key is tried first; if the unwrapped key's check value does not match
        // the host's, the test one is tried, and a second mismatch throws.
        String clearMasterKey = decryptMasterKey(masterKey, false);
        if (!PosvasKeyProcessor.getCheckValue(clearMasterKey).equalsIgnoreCase(masterKeyField.substring(32))) {
            isTestPlatform = true;
            clearMasterKey = decryptMasterKey(masterKey, true);
            checkKey(clearMasterKey, masterKeyField, "master");
        }
        // The session and PIN keys come wrapped under the master key, so they can be checked only
        // once the clear master key is known.
        String sessionKeyField = requestKey(context, connectionData,
                IsoParameterBuilder.buildTerminalSessionKeyDownloadParameters(tid, nextStan(connectionData)));
        checkKey(PosvasKeyProcessor.decryptKey(sessionKeyField.substring(0, 32), clearMasterKey), sessionKeyField, "session");
        String pinKeyField = requestKey(context, connectionData,
                IsoParameterBuilder.buildTerminalPinKeyDownloadParameters(tid, nextStan(connectionData)));
        checkKey(PosvasKeyProcessor.decryptKey(pinKeyField.substring(0, 32), clearMasterKey), pinKeyField, "PIN");

        // Only the wrapped keys and the test flag are returned, so users of the holder unwrap them
        // again when needed, as the parameter request does.
        KeyHolder keyHolder = new KeyHolder(masterKey, sessionKeyField.substring(0, 32), pinKeyField.substring(0, 32));
        keyHolder.setTestPlatform(isTestPlatform);
        return keyHolder;
    }

    public ConfigData downloadTerminalConfiguration(Context context, ConnectionData connectionData, KeyHolder keyHolder) throws Exception {
        isoAdapter = new IsoAdapter(context);
        ISOMsg response = executeTerminalParameterDownloadRequest(context, connectionData, keyHolder);
        String responseCode = IsoAdapter.getResponseDataFromIndex(response, 39);
        if (!responseCode.equals("00")) {
            throw new Exception("Parameter download failed: " + Constants.getResponseMessageFromCode(responseCode));
        }
        ConfigData configData = new ConfigData();
        String parameters = IsoAdapter.getResponseDataFromIndex(response, 62);
        int i = 0;
        // Each item is a 5-character header, made of two tag characters and a 3-digit length,
        // followed by that many value characters, and the whole header is the stored key. For
        // "0100512345", key "01005" gets "12345" and i moves to 10. A length past the end cuts the
        // last value short, fewer than 5 characters left ends the loop, and a non-digit length
        // makes parseInt throw.
        while (i + 5 <= parameters.length()) {
            String key = parameters.substring(i, i + 5);
            int end = Math.min(parameters.length(), i + 5 + Integer.parseInt(key.substring(2)));
            configData.storeConfigData(key, parameters.substring(i + 5, end));
            i = end;
        }
        return configData;
    }

    protected ISOMsg executeTerminalParameterDownloadRequest(Context context, ConnectionData connectionData, KeyHolder keyHolder) throws Exception {
        isoParameter = IsoParameterBuilder.buildTerminalParameterDownloadParameters(connectionData.getTerminalID(),
                nextStan(connectionData), new com.quavirex.poslib.ISO.common.IsoTimeManager().getLongDate());
        // The stored test flag picks the component key, so the holder's master key is unwrapped
        // the same way it was checked at download.
        String decryptedMasterKey = decryptMasterKey(keyHolder.getMasterKey(), keyHolder.isTestPlatform());
        String decryptedSessionKey = PosvasKeyProcessor.decryptKey(keyHolder.getSessionKey(), decryptedMasterKey);
        ISOMsg isoMsg = isoAdapter.buildISOMessage(isoParameter);
        // The packed message is trimmed before the hash of its text under the session key is
        // appended, and the result is sent as UTF-8 bytes.
        String isoMsgString = new String(isoMsg.pack()).trim();
        isoMsgString += TripleDES.generateHash256Value(isoMsgString, decryptedSessionKey);
        isoMsgByteArray = IsoAdapter.prepareByteStream(isoMsgString.getBytes("UTF-8"));
        return isoAdapter.processISOBitStream(IsoTransactionExecutor.execute(context, isoMsgByteArray, connectionData));
    }

    private String requestKey(Context context, ConnectionData connectionData, Map<Integer, String> parameters) throws Exception {
        isoParameter = parameters;
        // Key requests are sent without a hash, since no session key is known yet at this point.
        isoMsgByteArray = IsoAdapter.prepareByteStream(isoAdapter.buildISOMessage(isoParameter).pack());
        ISOMsg response = isoAdapter.processISOBitStream(IsoTransactionExecutor.execute(context, isoMsgByteArray, connectionData));
        String responseCode = IsoAdapter.getResponseDataFromIndex(response, 39);
        if (!responseCode.equals("00")) {
            throw new Exception("Key download failed: " + Constants.getResponseMessageFromCode(responseCode));
        }
        return IsoAdapter.getResponseDataFromIndex(response, 53);
    }

    private static void checkKey(String clearKey, String keyField, String name) throws Exception {
        // The comparison ignores case, so upper-case and lower-case hex check values both match.
        if (!PosvasKeyProcessor.getCheckValue(clearKey).equalsIgnoreCase(keyField.substring(32))) {
            throw new Exception("The " + name + " key's check value does not match");
        }
    }

    private static String nextStan(ConnectionData connectionData) {
        // Reads the current number and then advances it, so the three key requests and the
        // parameter request each carry a different STAN.
        return String.valueOf(connectionData.getAndIncrementSequenceNumber());
    }
}
