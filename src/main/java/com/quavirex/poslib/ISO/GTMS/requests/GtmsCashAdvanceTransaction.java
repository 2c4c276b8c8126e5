/*
 * Sends a cash advance request to the GTMS host and returns the outcome as a TransactionResult.
 * The constructor picks processing code "01" plus the account type. processOnlineTransaction
 * builds a 0x0200 message that carries the amount from the inherited transaction state and appends
 * a hash keyed by the session key. It then records the request in the result, sends the prepared
 * bytes and passes the reply to processHostResponse. Failures at any step go to handleException
 * with true, and the same result object is returned either way.
 */
package com.quavirex.poslib.ISO.GTMS.requests;

import android.content.Context;

import androidx.annotation.Nullable;

import com.quavirex.poslib.ISO.common.IsoAdapter;
import com.quavirex.poslib.ISO.common.IsoTransactionExecutor;
import com.quavirex.poslib.commons.TripleDES;
import com.quavirex.poslib.commons.Utility;
import com.quavirex.poslib.host.entities.ConnectionData;
import com.quavirex.poslib.host.entities.TransactionResult;
import com.quavirex.poslib.utils.TransactionData;
import com.solab.iso8583.IsoMessage;
import com.solab.iso8583.IsoType;
import com.solab.iso8583.IsoValue;

import org.jpos.iso.ISOMsg;

public class GtmsCashAdvanceTransaction extends GtmsDefaultTransaction {

    public GtmsCashAdvanceTransaction(Context context, ConnectionData connectionData, TransactionData transactionData, @Nullable String merchantLocation, @Nullable String merchantName) {
        super(context, connectionData, transactionData, merchantLocation, merchantName);
        // With fromAccountType "00" this gives "010000". It is read after super(), so the
        // inherited value is already in place.
        processingCode = "01" + fromAccountType + "00";/*Default*/
    }

    @Override
    public TransactionResult processOnlineTransaction() {
        try {
            IsoMessage isoMessage = new IsoMessage();
            isoMessage.setType(0x0200);

            isoMessage.setField(2, new IsoValue<String>(IsoType.LLVAR, pan));

            isoMessage.setField(3, new IsoValue<String>(IsoType.ALPHA,
                    processingCode,
                    6
            ));

            // The amount string is left-padded to twelve digits, so "1500" becomes "000000001500";
            // no scaling is applied here.
            isoMessage.setField(4, new IsoValue<String>(IsoType.ALPHA,
                    Utility.padLeft(amount, 12, '0'),
                    12
            ));

            isoMessage.setField(7, new IsoValue<String>(IsoType.ALPHA,
                    transmissionDateTime,
                    10
            ));

            // Six-digit trace number, so sequence number 7 is sent as "000007".
            isoMessage.setField(11, new IsoValue<String>(IsoType.NUMERIC,
                    Utility.padLeft(sequenceNumber + "", 6, '0'),
                    6
            ));

            isoMessage.setField(12, new IsoValue<String>(IsoType.ALPHA,
                    timeLocalTransaction,
                    6
            ));

            isoMessage.setField(13, new IsoValue<String>(IsoType.ALPHA,
                    dateLocalTransaction,
                    4
            ));
            isoMessage.setField(14, new IsoValue<String>(IsoType.ALPHA,
                    expiryDate,
                    4
            ));

            isoMessage.setField(18, new IsoValue<String>(IsoType.ALPHA,
                    merchantType,
                    4
            ));

            // Fields 22, 25, 26, 28 and 123 hold fixed text that is the same for every request,
            // whatever the card or terminal.
            isoMessage.setField(22, new IsoValue<String>(IsoType.ALPHA,
                    "051",
                    3
            ));
            isoMessage.setField(23, new IsoValue<String>(IsoType.ALPHA,
                    getPanSequenceNumber(),
                    3
            ));
            isoMessage.setField(25, new IsoValue<String>(IsoType.ALPHA,
                    "00",
                    2
            ));/*Predefined*/

            isoMessage.setField(26, new IsoValue<String>(IsoType.ALPHA,
                    "12",
                    2
            ));/*Predefined*/

            isoMessage.setField(28, new IsoValue<String>(IsoType.ALPHA,
                    "D00000000",
                    9
            ));/*Predefined*/

            isoMessage.setField(32, new IsoValue<String>(IsoType.LLVAR,
                    acquiringInstitutionIdCode
            ));

            isoMessage.setField(35, new IsoValue<String>(IsoType.LLVAR,
                    track2Data
            ));

            isoMessage.setField(37, new IsoValue<String>(IsoType.ALPHA,
                    retrievalRefNumber,
                    12
            ));

            isoMessage.setField(40, new IsoValue<String>(IsoType.ALPHA,
                    serviceCode,
                    3
            ));

            isoMessage.setField(41, new IsoValue<String>(IsoType.ALPHA,
                    terminalID,
                    8
            ));

            isoMessage.setField(42, new IsoValue<String>(IsoType.ALPHA,
                    cardAcceptorIdCode,
                    15
            ));

            isoMessage.setField(43, new IsoValue<String>(IsoType.ALPHA,
                    merchantNameLocation,
                    40
            ));

            isoMessage.setField(49, new IsoValue<String>(IsoType.ALPHA,
                    transactionCurrencyCode,
                    3
            ));

            // Field 52 is added only when the decrypted pin block is non-empty.
            String pinBlock = getDecryptedPinBlock(transactionData.getEmvCard().getPinInfo(), transactionData.getKeyHolder());
            if (!pinBlock.isEmpty()) {
                isoMessage.setField(52, new IsoValue<String>(IsoType.ALPHA,
                        pinBlock,
                        16
                ));
            }

            isoMessage.setField(55, new IsoValue<String>(IsoType.LLLVAR,
                    iccData
            ));

            isoMessage.setField(123, new IsoValue<String>(IsoType.LLLVAR,
                    "510101511344101"

            ));/*Predefined*/

            // The blank field 128 comes last, so the trim after writeData strips its padding and
            // the hash appended below takes its place at the end.
            isoMessage.setField(128, new IsoValue<String>(IsoType.ALPHA,
                    "",
                    40
            ));

            // Serialise message
            String serialisedData = new String(isoMessage.writeData()).trim();
            // Hashing must follow serialisation, because the hash covers the exact trimmed text
            // that is then sent ahead of it.
            String hash = TripleDES.generateHash256Value(serialisedData, getSessionKey());
            serialisedData = serialisedData + hash;

            // Fills the result from the outgoing message before the network call, so it is set
            // even when sending fails.
            buildTransactionResultData(isoMessage);
            byte[] isoByteData = IsoAdapter.prepareByteStream(serialisedData.getBytes("UTF-8"));

            //Send message to host
            String message = IsoTransactionExecutor.execute(context, isoByteData, connectionData);

            // A new IsoAdapter bound to this context parses the reply string into an ISOMsg.
            ISOMsg isoResponse = new IsoAdapter(context).processISOBitStream(message);

            processHostResponse(isoResponse);

        } catch (Exception e) {
            e.printStackTrace();
            // true is passed here, as in the cash back request, while the balance inquiry passes
            // false.
            handleException(e, true);
        }
        return transactionResult;
    }
}
