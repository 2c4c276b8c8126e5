/*
 * Sends a balance inquiry for the card in transactionData to the GTMS host and returns the outcome
 * as a TransactionResult. The constructor sets the processing code. processOnlineTransaction fills
 * a 0x0100 message from the card, terminal and merchant values held in the inherited transaction
 * state, then appends a hash keyed by the session key. It then prepares the bytes, sends them and
 * hands the parsed reply to processHostResponse. When the host answers "00", the parsed balance
 * text goes into transactionStatusReason. Any failure goes to handleException, and the same result
 * object is returned either way.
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

public class GtmsBalanceInquiryTransaction extends GtmsDefaultTransaction {

    public GtmsBalanceInquiryTransaction(Context context, ConnectionData connectionData, TransactionData transactionData, @Nullable String merchantLocation, @Nullable String merchantName) {
        super(context, connectionData, transactionData, merchantLocation, merchantName);
        // The inherited fromAccountType is read after super() has run; with fromAccountType "10"
        // the code is "311000".
        processingCode = "31" + fromAccountType + "00";/*Default*/
    }

    @Override
    public TransactionResult processOnlineTransaction() {
        try {
            IsoMessage isoMessage = new IsoMessage();
            // Type 0x0100 is an ISO 8583 authorization request, unlike the 0x0200 financial
            // requests used for cash advance and cash back.
            isoMessage.setType(0x0100);

            isoMessage.setField(2, new IsoValue<String>(IsoType.LLVAR, pan));

            isoMessage.setField(3, new IsoValue<String>(IsoType.ALPHA,
                    processingCode,
                    6
            ));

            // A balance inquiry carries no amount of its own, so the field is twelve zeros,
            // "000000000000".
            isoMessage.setField(4, new IsoValue<String>(IsoType.ALPHA,
                    /*0 padding*/Utility.padLeft("0", 12, '0'),
                    12
            ));

            isoMessage.setField(7, new IsoValue<String>(IsoType.ALPHA,
                    transmissionDateTime,
                    10
            ));

            // The sequence number is left-padded to six digits, so 42 becomes "000042".
            isoMessage.setField(11, new IsoValue<String>(IsoType.NUMERIC,
                    /*0 padding*/Utility.padLeft(sequenceNumber + "", 6, '0'),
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

            // When getDecryptedPinBlock returns an empty string, field 52 is left out of the
            // message rather than sent blank.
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

            // Field 128 is sent blank, and as the last field its space padding is removed by the
            // trim below, so the appended hash ends the message.
            isoMessage.setField(128, new IsoValue<String>(IsoType.ALPHA,
                    "",
                    40
            ));

            // Serialise message
            String serialisedData = new String(isoMessage.writeData()).trim();
            // The hash is computed over the trimmed text, using the session key from
            // getSessionKey(), and is appended to it.
            String hash = TripleDES.generateHash256Value(serialisedData, getSessionKey());
            serialisedData = serialisedData + hash;

            // Called before sending, so whatever it copies into the result is already there if the
            // exchange throws.
            buildTransactionResultData(isoMessage);
            byte[] isoByteData = IsoAdapter.prepareByteStream(serialisedData.getBytes("UTF-8"));

            //Send message to host
            String message = IsoTransactionExecutor.execute(context, isoByteData, connectionData);

            ISOMsg isoResponse = new IsoAdapter(context).processISOBitStream(message);

            processHostResponse(isoResponse);

            // Only an approved reply, response code "00", has its balance parsed; other codes keep
            // what processHostResponse set.
            if (transactionResult.responseCode.equals("00"))
                transactionResult.transactionStatusReason = parseBalanceResponse(isoResponse);

        } catch (Exception e) {
            e.printStackTrace();
            // Passes false, whereas the cash advance and cash back requests pass true.
            handleException(e, false);
        }
        return transactionResult;
    }
}
