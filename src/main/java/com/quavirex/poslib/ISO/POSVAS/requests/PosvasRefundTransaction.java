/*
 * Builds and sends a 0200 refund request that refers to an earlier transaction, then marks the
 * shared transactionResult "Ok" or "Declined" from the host's response code. The constructor
 * derives everything tied to the original transaction: the refund processing code, the amount left
 * after the refund and the 42-character original-data block. Failures there throw out of the
 * constructor instead of reaching handleException. processOnlineTransaction serializes the
 * message, appends a keyed hash, records request data in the result, then sends and parses the
 * reply without hex decoding.
 */
package com.quavirex.poslib.ISO.POSVAS.requests;

import android.content.Context;

import androidx.annotation.Nullable;

import com.quavirex.poslib.ISO.common.IsoAdapter;
import com.quavirex.poslib.ISO.common.IsoReversalTransactionData;
import com.quavirex.poslib.ISO.common.IsoTransactionExecutor;
import com.quavirex.poslib.commons.TripleDES;
import com.quavirex.poslib.commons.Utility;
import com.quavirex.poslib.host.entities.ConnectionData;
import com.quavirex.poslib.host.entities.TransactionResult;
import com.quavirex.poslib.utils.Utilities;
import com.solab.iso8583.IsoMessage;
import com.solab.iso8583.IsoType;
import com.solab.iso8583.IsoValue;

import org.jpos.iso.ISOMsg;

/**
 * Represents Refund transaction for POSVAS operators.
 */
public class PosvasRefundTransaction extends PosvasDefaultTransaction {

    private IsoReversalTransactionData reversalTransactionData;
    private String originalSequenceNumber;
    /**
     * Original amount minus this refund's amount, padded to 12 digits; it opens field 95.
     */
    private String replacementAmount;
    private String originalDataElements;
    private String originalAmount;


    /**
     * Constructor for the class
     *
     * @param reversalTransactionData            Transaction data
     * @param fromAccountType Account type to debit
     * @param toAccountType   Account type to credit to
     */
    public PosvasRefundTransaction(Context context, ConnectionData connectionData,
                                   IsoReversalTransactionData reversalTransactionData, @Nullable String fromAccountType, @Nullable String toAccountType) {
        super(context, connectionData, reversalTransactionData, fromAccountType, toAccountType);

        this.reversalTransactionData = reversalTransactionData;
        originalAmount = reversalTransactionData.getOriginalAmount();
        // The "20" prefix marks a refund; an account type "10" gives "201000".
        processingCode = "20" + this.fromAccountType + "00";

        originalSequenceNumber = reversalTransactionData.getOriginalSequenceNumber();
        // Both amounts are parsed as int, so text that is non-numeric or beyond int range throws
        // here. For example, an original of "5000" and a refund of "2000" give 3000, padded to
        // "000000003000".
        int amt = Integer.parseInt(originalAmount) - Integer.parseInt(amount);
        replacementAmount = Utility.padLeft(amt + "", 12, '0');
        // substring throws when the track 2 data is shorter than six characters.
        String track2 = reversalTransactionData.getEmvCard().getTrack2Data().substring(0, 6).toUpperCase();
        track2 = Utility.padLeft(track2, 11, '0');
        String originalForwardingInstitutionIdCode = reversalTransactionData.getOriginalForwardingInstitutionCode();
        originalForwardingInstitutionIdCode = Utility.padLeft(originalForwardingInstitutionIdCode, 11, '0');
        // With a 6-character STAN and a 10-character transmission date-time, the parts add up to 4
        // + 6 + 10 + 11 + 11 = 42, the width field 90 declares.
        originalDataElements = "0200" + originalSequenceNumber + reversalTransactionData.getIsoTransmissionDateTime() + track2 + originalForwardingInstitutionIdCode;
    }


    /**
     * Sends request to post method to complete transaction and process the response.
     * Contacts the host for the transaction authorization
     *
     * @return TransactionResult
     */
    @Override
    public TransactionResult processOnlineTransaction() {
        try {
            IsoMessage isoMessage = new IsoMessage();
            isoMessage.setType(0x200);
            isoMessage.setField(2, new IsoValue<String>(IsoType.LLVAR, pan));
            isoMessage.setField(3, new IsoValue<String>(IsoType.ALPHA, processingCode, 6));
            isoMessage.setField(4, new IsoValue<String>(IsoType.ALPHA, Utility.padLeft(amount, 12, '0'), 12));
            isoMessage.setField(7, new IsoValue<String>(IsoType.ALPHA, transmissionDateTime, 10));
            isoMessage.setField(11, new IsoValue<String>(IsoType.NUMERIC, Utility.padLeft(sequenceNumber + "", 6, '0'), 6));
            isoMessage.setField(12, new IsoValue<String>(IsoType.ALPHA, timeLocalTransaction, 6));
            isoMessage.setField(13, new IsoValue<String>(IsoType.ALPHA, dateLocalTransaction, 4));
            isoMessage.setField(14, new IsoValue<String>(IsoType.ALPHA, expiryDate, 4));
            isoMessage.setField(18, new IsoValue<String>(IsoType.ALPHA, merchantType, 4));
            isoMessage.setField(22, new IsoValue<String>(IsoType.ALPHA, "051", 3));
            isoMessage.setField(23, new IsoValue<String>(IsoType.ALPHA, getPanSequenceNumber(), 3));
            isoMessage.setField(25, new IsoValue<String>(IsoType.ALPHA, "00", 2));
            isoMessage.setField(26, new IsoValue<String>(IsoType.ALPHA, "12", 2));
            isoMessage.setField(28, new IsoValue<String>(IsoType.ALPHA, "D00000000", 9));
            isoMessage.setField(32, new IsoValue<String>(IsoType.LLVAR, acquiringInstitutionIdCode));
            isoMessage.setField(35, new IsoValue<String>(IsoType.LLVAR, track2Data));
            isoMessage.setField(37, new IsoValue<String>(IsoType.ALPHA, retrievalRefNumber, 12));

            isoMessage.setField(40, new IsoValue<String>(IsoType.ALPHA, serviceCode, 3));
            isoMessage.setField(41, new IsoValue<String>(IsoType.ALPHA, terminalID, 8));
            isoMessage.setField(42, new IsoValue<String>(IsoType.ALPHA, cardAcceptorIdCode, 15));
            isoMessage.setField(43, new IsoValue<String>(IsoType.ALPHA, merchantNameLocation, 40));
            isoMessage.setField(49, new IsoValue<String>(IsoType.ALPHA, transactionCurrencyCode, 3));

            String pinByte = getDecryptedPinBlock(transactionData.getEmvCard().getPinInfo(), transactionData.getKeyHolder());
            if (!pinByte.isEmpty())
                isoMessage.setField(52, new IsoValue<String>(IsoType.ALPHA, pinByte, 16));

            isoMessage.setField(55, new IsoValue<String>(IsoType.LLLVAR, iccData));
            isoMessage.setField(90, new IsoValue<String>(IsoType.ALPHA, originalDataElements, 42));

            // 12-digit remaining amount, twelve zeros and two fixed 9-character values: 12 + 12 +
            // 9 + 9 = 42, matching the declared width.
            isoMessage.setField(95, new IsoValue<String>(IsoType.ALPHA, replacementAmount + "000000000000" + "D00000000" + "D00000000", 42));
            isoMessage.setField(123, new IsoValue<String>(IsoType.LLLVAR, "510101511344101"));
            isoMessage.setField(128, new IsoValue<String>(IsoType.ALPHA, "", 40));
            String isoMessageString = new String(isoMessage.writeData()).trim();
            // Unlike the purchase request, the hash is appended as returned, without upper-casing.
            String hash = TripleDES.generateHash256Value(isoMessageString, getSessionKey());
            isoMessageString += hash;
            buildTransactionResultData(isoMessage);
            // Sent with execute rather than executeForHex, with no VAS payload; the reply goes to
            // processISOBitStream as is.
            String isoResponse = IsoTransactionExecutor.execute(context, IsoAdapter.prepareByteStream(isoMessageString.getBytes("UTF-8")), connectionData);
            ISOMsg respMsg = new IsoAdapter(context).processISOBitStream(isoResponse);
            processHostResponse(respMsg);

            // On success the reason quotes the response's field 37 and its field 4, parsed as a
            // long and formatted by Utilities.parseLongIntoNairaKoboString. A missing or
            // non-numeric field 4 throws and ends in handleException.
            if (transactionResult.responseCode.equals("00")) {
                transactionResult.transactionStatus = "Ok";
                transactionResult.transactionStatusReason = "transaction with ref number " + respMsg.getString(37) + " has been refunded " +
                        Utilities.parseLongIntoNairaKoboString(Long.parseLong(respMsg.getString(4)));
            } else {
                transactionResult.transactionStatus = "Declined";
            }

        } catch (Exception e) {
            // Always passes false, whether or not VAS data is present.
            handleException(e, false);
        }
        return transactionResult;
    }

}
