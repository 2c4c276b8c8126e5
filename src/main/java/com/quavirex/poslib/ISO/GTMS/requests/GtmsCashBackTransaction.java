/*
 * Sends a purchase-with-cash-back request to the GTMS host and returns the outcome as a
 * TransactionResult. It builds the same 0x0200 field set as the cash advance request but with
 * processing code "09", plus field 54 holding the additional amount that the constructor formats
 * from transactionData. After the hash keyed by the session key is added and the request is sent,
 * the reply goes to processHostResponse. The overridden buildTransactionResultData also copies the
 * raw additional amount into the result.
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

public class GtmsCashBackTransaction extends GtmsDefaultTransaction {

    /**
     * Field 54 text, built once in the constructor from the account type, "00", the fixed "566D"
     * and then the additional amount left-padded to twelve digits.
     */
    private String additionalAmount;

    public GtmsCashBackTransaction(Context context, ConnectionData connectionData, TransactionData transactionData, @Nullable String merchantLocation, @Nullable String merchantName) {
        super(context, connectionData, transactionData, merchantLocation, merchantName);
        // With fromAccountType "00" the processing code becomes "090000".
        processingCode = "09" + fromAccountType + "00";/*Default*/

        // Example: fromAccountType "00" and an additional amount of 500 give
        // "0000566D000000000500", which is twenty characters.
        additionalAmount = fromAccountType + "00" +
                "566D" +
                Utility.padLeft(transactionData.getInputData().getAdditionalAmount() + "", 12, '0');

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

            // Field 4 carries the amount padded to twelve digits; the additional amount is sent
            // separately in field 54.
            isoMessage.setField(4, new IsoValue<String>(IsoType.ALPHA,
                    Utility.padLeft(amount, 12, '0'),
                    12
            ));

            isoMessage.setField(7, new IsoValue<String>(IsoType.ALPHA,
                    transmissionDateTime,
                    10
            ));

            // The sequence number is padded to six digits, so 123 is sent as "000123".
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

            // Field 52 is present only when a non-empty pin block comes back.
            String pinBlock = getDecryptedPinBlock(transactionData.getEmvCard().getPinInfo(), transactionData.getKeyHolder());
            if (!pinBlock.isEmpty()) {
                isoMessage.setField(52, new IsoValue<String>(IsoType.ALPHA,
                        pinBlock,
                        16
                ));
            }

            // LLLVAR, so the twenty characters built in the constructor are preceded by a
            // three-digit length prefix.
            isoMessage.setField(54, new IsoValue<String>(IsoType.LLLVAR,
                    additionalAmount
            ));

            isoMessage.setField(55, new IsoValue<String>(IsoType.LLLVAR,
                    iccData
            ));

            isoMessage.setField(123, new IsoValue<String>(IsoType.LLLVAR,
                    "510101511344101"

            ));/*Predefined*/

            // Blank last field whose padding is stripped by the trim below, which leaves the
            // appended hash at the end of the message.
            isoMessage.setField(128, new IsoValue<String>(IsoType.ALPHA,
                    "",
                    40
            ));

            // Serialise message
            String serialisedData = new String(isoMessage.writeData()).trim();
            // The hash covers the trimmed serialised text, field 54 included, and is keyed with
            // the session key.
            String hash = TripleDES.generateHash256Value(serialisedData, getSessionKey());
            serialisedData = serialisedData + hash;

            // Called before the send so the result is filled even if the exchange throws; the
            // override in this class runs here.
            buildTransactionResultData(isoMessage);
            byte[] isoByteData = IsoAdapter.prepareByteStream(serialisedData.getBytes("UTF-8"));


            //Send message to host
            String message = IsoTransactionExecutor.execute(context, isoByteData, connectionData);
            ISOMsg isoResponse = new IsoAdapter(context).processISOBitStream(message);

            processHostResponse(isoResponse);

        } catch (Exception e) {
            e.printStackTrace();
            // true here matches the cash advance request, while the balance inquiry passes false.
            handleException(e, true);
        }
        return transactionResult;
    }

    @Override
    protected void buildTransactionResultData(IsoMessage isoMessage) {
        super.buildTransactionResultData(isoMessage);
        transactionResult.additionalAmount = transactionData.getInputData().getAdditionalAmount();
    }
}
