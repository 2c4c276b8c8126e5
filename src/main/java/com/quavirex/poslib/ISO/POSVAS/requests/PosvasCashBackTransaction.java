/*
 * Builds and sends a cash-back purchase as an ISO 8583 0200 request, reusing the card, terminal
 * and time fields that the parent's init fills. The constructor derives the cash-back processing
 * code and the field 54 additional-amount block. processOnlineTransaction assembles the message,
 * appends a hash keyed with the session key, records pending result data, sends the request and
 * hands the parsed reply to the parent's response handling. Any exception goes to the parent's
 * handleException with reversal allowed, so a timeout leads to a 0420 reversal whose amount
 * includes the cash-back part.
 */
package com.quavirex.poslib.ISO.POSVAS.requests;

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

public class PosvasCashBackTransaction extends PosvasDefaultTransaction {
    private String additionalAmount;

    public PosvasCashBackTransaction(Context context, ConnectionData connectionData, TransactionData transactionData,
                                     @Nullable String sessionKey, @Nullable String pinKey) {
        super(context, connectionData, transactionData, sessionKey, pinKey);
        // This runs after super() returns, so fromAccountType is already set by init. For example,
        // account type ordinal 1 gives fromAccountType "10" and processingCode "091000".
        processingCode = "09" + fromAccountType + "00";
        // The field 54 block is the account type, then "00", then "566D", then the cash-back
        // amount left-padded to 12 digits. Ordinal 1 and amount 500 give "1000566D000000000500",
        // 20 characters in all.
        additionalAmount = fromAccountType + "00" + "566D" + Utility.padLeft(("" + transactionData.getInputData().getAdditionalAmount()), 12, '0');
    }

    @Override
    public TransactionResult processOnlineTransaction() {
        try {
            IsoMessage isoRequest = new IsoMessage();
            isoRequest.setType(0x200);
            isoRequest.setField(2, new IsoValue<>(IsoType.LLVAR, pan));
            isoRequest.setField(3, new IsoValue<>(IsoType.ALPHA, processingCode, 6));
            isoRequest.setField(4, new IsoValue<>(IsoType.ALPHA, Utility.padLeft(amount, 12, '0'), 12));
            isoRequest.setField(7, new IsoValue<>(IsoType.ALPHA, transmissionDateTime, 10));
            isoRequest.setField(11, new IsoValue<>(IsoType.NUMERIC, Utility.padLeft(sequenceNumber + "", 6, '0'), 6)); // Stan
            isoRequest.setField(12, new IsoValue<>(IsoType.ALPHA, timeLocalTransaction, 6));
            isoRequest.setField(13, new IsoValue<>(IsoType.ALPHA, dateLocalTransaction, 4));
            isoRequest.setField(14, new IsoValue<>(IsoType.ALPHA, expiryDate, 4));
            isoRequest.setField(18, new IsoValue<>(IsoType.ALPHA, merchantType, 4));
            isoRequest.setField(22, new IsoValue<>(IsoType.ALPHA, posEntryMode, 3));
            isoRequest.setField(23, new IsoValue<>(IsoType.ALPHA, getPanSequenceNumber(), 3));
            isoRequest.setField(25, new IsoValue<>(IsoType.ALPHA, posConditionCode, 2));
            isoRequest.setField(26, new IsoValue<>(IsoType.ALPHA, posPinCaptureMode, 2));
            isoRequest.setField(28, new IsoValue<>(IsoType.ALPHA, amountTransactionFee, 9));
            isoRequest.setField(32, new IsoValue<>(IsoType.LLVAR, acquiringInstitutionIdCode));
            isoRequest.setField(35, new IsoValue<>(IsoType.LLVAR, track2Data));
            isoRequest.setField(37, new IsoValue<>(IsoType.ALPHA, retrievalRefNumber, 12));
            isoRequest.setField(40, new IsoValue<>(IsoType.ALPHA, serviceCode, 3));
            isoRequest.setField(41, new IsoValue<>(IsoType.ALPHA, terminalID, 8));
            isoRequest.setField(42, new IsoValue<>(IsoType.ALPHA, cardAcceptorIdCode, 15));
            isoRequest.setField(43, new IsoValue<>(IsoType.ALPHA, merchantNameLocation, 40));
            isoRequest.setField(49, new IsoValue<>(IsoType.ALPHA, transactionCurrencyCode, 3));
            // This returns the PIN block re-encrypted under the host PIN key, or an empty string
            // when the card has no PIN info; in that case field 52 is left out. A decryption
            // failure throws and lands in the catch below.
            String encryptedPinBlock = getDecryptedPinBlock(transactionData.getEmvCard().getPinInfo(), transactionData.getKeyHolder());
            if (!encryptedPinBlock.isEmpty()) {
                isoRequest.setField(52, new IsoValue<>(IsoType.ALPHA, encryptedPinBlock, 16));
            }
            isoRequest.setField(54, new IsoValue<>(IsoType.LLLVAR, additionalAmount));
            isoRequest.setField(55, new IsoValue<>(IsoType.LLLVAR, iccData));
            isoRequest.setField(123, new IsoValue<>(IsoType.LLLVAR, posDataCode));
            // Field 128 is set as 40 blanks so that its bitmap bit is present. The trim below
            // strips those trailing blanks, and the hash text is appended directly after the
            // trimmed message.
            isoRequest.setField(128, new IsoValue<>(IsoType.ALPHA, "", 40));


            String isoRequestString = new String(isoRequest.writeData()).trim();
            // The hash covers the trimmed message text. It is keyed with the supplied session key
            // or, if none was supplied, with one decrypted from the key holder.
            String hashValue = TripleDES.generateHash256Value(isoRequestString, getSessionKey());
            //get transaction results
            buildTransactionResultData(isoRequest);

            // Pending result data is recorded just before this send. A timeout here leads to
            // doRollBack, which writes status and reason onto that same result.
            String response = IsoTransactionExecutor.execute(context, IsoAdapter.prepareByteStream(
                    (isoRequestString + hashValue).getBytes("UTF-8")), connectionData);

            IsoAdapter isoAdapter = new IsoAdapter(context);
            ISOMsg isoResponse = isoAdapter.processISOBitStream(response);
            // This sets approval status, response code, RRN, STAN and any issuer EMV data from the
            // reply.
            processHostResponse(isoResponse);


        } catch (Exception e) {
            e.printStackTrace();
            // Passing true lets an IndexOutOfBoundsException or SocketTimeoutException trigger a
            // reversal. Other exceptions only mark the result Declined with their message.
            handleException(e, true);
        }

        return transactionResult;
    }

    @Override
    protected void buildTransactionResultData(IsoMessage request) {
        super.buildTransactionResultData(request);
        // This stores the cash-back amount as entered, not the padded field 54 text.
        transactionResult.additionalAmount = transactionData.getInputData().getAdditionalAmount();
    }
}
