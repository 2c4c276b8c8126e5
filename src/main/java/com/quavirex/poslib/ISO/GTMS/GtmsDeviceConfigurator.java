/*
 * Adapts the inherited device configuration for the GTMS host. The master key is recovered through
 * GtmsKeyProcessor. The terminal parameter download request is packed, given an appended hash
 * keyed by the session key, turned into bytes and sent. The download method fills the inherited
 * isoParameter and isoMsgByteArray fields before using them, so they keep the last request.
 */
package com.quavirex.poslib.ISO.GTMS;

import android.content.Context;
import android.util.Log;

import com.quavirex.poslib.ISO.POSVAS.PosvasDeviceConfigurator;
import com.quavirex.poslib.ISO.common.IsoAdapter;
import com.quavirex.poslib.ISO.common.IsoParameterBuilder;
import com.quavirex.poslib.ISO.common.IsoTransactionExecutor;
import com.quavirex.poslib.host.entities.ConnectionData;
import com.quavirex.poslib.host.entities.KeyHolder;

import org.jpos.iso.ISOMsg;

/**
 * Device Configurator For GTMS
 */
public class GtmsDeviceConfigurator extends PosvasDeviceConfigurator {
    @Override
    protected String decryptMasterKey(String masterKey, boolean isTestPlatform) {
        return GtmsKeyProcessor.getMasterKey(masterKey, isTestPlatform);
    }

    @Override
    protected ISOMsg executeTerminalParameterDownloadRequest(Context context, ConnectionData connectionData, KeyHolder keyHolder) throws Exception {
        // Fixed retrieval reference sent with every parameter download request built here.
        String RETRIEVER_REF_NO = "01009233542415";
        isoParameter = IsoParameterBuilder.buildTerminalParameterDownloadParameters(connectionData.getTerminalID(), String.valueOf(connectionData.getAndIncrementSequenceNumber()), RETRIEVER_REF_NO);
        String decryptedMasterKey = decryptMasterKey(keyHolder.getMasterKey(), keyHolder.isTestPlatform());
        // The session key is decrypted under the master key from the line above, so it cannot be
        // obtained earlier, and it must exist before the hash below is computed.
        String decryptedSessionKey = GtmsKeyProcessor.decryptKey(keyHolder.getSessionKey(), decryptedMasterKey);
        ISOMsg isoMsg = isoAdapter.buildISOMessage(isoParameter);
        String isoMsgString = new String(isoMsg.pack()).trim();
        //append hash
        isoMsgString += GtmsKeyProcessor.hashMessage(isoMsgString, decryptedSessionKey);
        isoMsgByteArray = IsoAdapter.prepareByteStream(isoMsgString.getBytes("UTF-8"));
        String wincorResponse = IsoTransactionExecutor.execute(context, isoMsgByteArray, connectionData);
        Log.d("GTMS", "gtms prepp");
        return isoAdapter.processISOBitStream(wincorResponse);
    }
}
