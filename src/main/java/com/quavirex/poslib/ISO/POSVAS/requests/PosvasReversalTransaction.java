/*
 * Builds and sends a 0420 reversal for an earlier transaction and marks the shared
 * transactionResult "Ok" or "Declined" from the host's response code. The constructor replaces the
 * amount and retrieval reference number the superclass set with reversal values, and builds the
 * 42-character original-data block. processOnlineTransaction then fills the fields, serializes and
 * trims, appends the keyed hash, records request data, sends and parses.
 * buildTransactionResultData is overridden so the recorded result is tagged as a reversal.
 */
package com.quavirex.poslib.ISO.POSVAS.requests;

import android.content.Context;

import androidx.annotation.Nullable;

import com.quavirex.poslib.ISO.common.IsoAdapter;
import com.quavirex.poslib.ISO.common.IsoReversalTransactionData;
import com.quavirex.poslib.ISO.common.IsoTransactionExecutor;
import com.quavirex.poslib.commons.TripleDES;
import com.quavirex.poslib.commons.Utility;
import com.quavirex.poslib.host.Host;
import com.quavirex.poslib.host.entities.ConnectionData;
import com.quavirex.poslib.host.entities.TransactionResult;
import com.solab.iso8583.IsoMessage;
import com.solab.iso8583.IsoType;
import com.solab.iso8583.IsoValue;

import org.jpos.iso.ISOMsg;

/**
 * Represents Reversal transaction for POSVAS operators.
 */
public class PosvasReversalTransaction extends PosvasDefaultTransaction {

    private String messageReasonCode;
    private String originalSequenceNumber;
    private String originalDataElements;
    private IsoReversalTransactionData reversalTransactionData;

    /**
     * Constructor for the class
     *
     * @param reversalTransactionData            Transaction data
     * @param fromAccountType Account type to debit
     * @param toAccountType   Account type to credit to
     */
    public PosvasReversalTransaction(Context context, ConnectionData connectionData,
                                     IsoReversalTransactionData reversalTransactionData, @Nullable String fromAccountType, @Nullable String toAccountType) {
        super(context, connectionData, reversalTransactionData, fromAccountType, toAccountType);

        // Overrides the superclass amount with the input amount combined with the additional
        // amount, so field 4 carries that total.
        amount = (reversalTransactionData.getInputData().getAmount() + reversalTransactionData.getInputData().getAdditionalAmount()) + "";

        this.reversalTransactionData = reversalTransactionData;
        // Uses the same "00" prefix as the purchase; the 0420 message type, not the processing
        // code, sets the reversal apart.
        processingCode = "00" + this.fromAccountType + "00";
        originalSequenceNumber = this.reversalTransactionData.getOriginalSequenceNumber();
        // Field 37 below sends this reversal reference instead of the value the superclass set.
        retrievalRefNumber = this.reversalTransactionData.getReversalReferenceNumber();
        // Sent as the LLLVAR field 56, which only this request fills.
        messageReasonCode = this.reversalTransactionData.getReversalReasonCode();

        // substring throws when the track 2 data is shorter than six characters, which aborts
        // construction.
        String track2 = reversalTransactionData.getEmvCard().getTrack2Data().substring(0, 6).toUpperCase();
        track2 = Utility.padLeft(track2, 11, '0');
        String originalForwardingInstitutionIdCode = reversalTransactionData.getOriginalForwardingInstitutionCode();
        originalForwardingInstitutionIdCode = Utility.padLeft(originalForwardingInstitutionIdCode, 11, '0');
        // With a 6-character STAN and a 10-character transmission date-time, the parts total 4 + 6
        // + 10 + 11 + 11 = 42, the width of field 90.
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
            // Unlike the 0200 requests, this message leaves out fields 12, 13, 26, 28 and 59, and
            // adds field 56.
            isoMessage.setType(0x420);
            isoMessage.setField(2, new IsoValue<String>(IsoType.LLVAR, pan));
            isoMessage.setField(3, new IsoValue<String>(IsoType.ALPHA, processingCode, 6));
            isoMessage.setField(4, new IsoValue<String>(IsoType.ALPHA, Utility.padLeft(amount, 12, '0'), 12));
            isoMessage.setField(7, new IsoValue<String>(IsoType.ALPHA, transmissionDateTime, 10));
            isoMessage.setField(11, new IsoValue<String>(IsoType.NUMERIC, Utility.padLeft(sequenceNumber + "", 6, '0'), 6));
            isoMessage.setField(14, new IsoValue<String>(IsoType.ALPHA, expiryDate, 4));
            isoMessage.setField(18, new IsoValue<String>(IsoType.ALPHA, merchantType, 4));

            isoMessage.setField(22, new IsoValue<String>(IsoType.ALPHA, "051", 3));
            isoMessage.setField(23, new IsoValue<String>(IsoType.ALPHA, getPanSequenceNumber(), 3));
            isoMessage.setField(25, new IsoValue<String>(IsoType.ALPHA, "00", 2));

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
            isoMessage.setField(56, new IsoValue<String>(IsoType.LLLVAR, messageReasonCode));

            isoMessage.setField(90, new IsoValue<String>(IsoType.ALPHA, originalDataElements, 42));

            // Twenty-four zeros and two fixed 9-character values: 24 + 9 + 9 = 42, the declared
            // width.
            isoMessage.setField(95, new IsoValue<String>(IsoType.ALPHA, "000000000000000000000000" + "D00000000" + "D00000000", 42));
            isoMessage.setField(123, new IsoValue<String>(IsoType.LLLVAR, "510101511344101"));
            isoMessage.setField(128, new IsoValue<String>(IsoType.ALPHA, "", 40));

            // Trim strips the space padding of the empty 40-wide field 128, so the hash follows
            // the last non-blank field.
            String isoMessageString = new String(isoMessage.writeData()).trim();
            String hash = TripleDES.generateHash256Value(isoMessageString, getSessionKey());
            isoMessageString += hash;

            // Runs the override below before the host is contacted, so the result is already typed
            // as a reversal if sending or parsing throws.
            buildTransactionResultData(isoMessage);

            String isoResponse = IsoTransactionExecutor.execute(context, IsoAdapter.prepareByteStream(isoMessageString.getBytes("UTF-8")), connectionData);

            ISOMsg respMsg = new IsoAdapter(context).processISOBitStream(isoResponse);
            processHostResponse(respMsg);

            // On success the reason quotes the response's field 37; unlike the refund, it reports
            // no amount.
            if (transactionResult.responseCode.equals("00")) {
                transactionResult.transactionStatus = "Ok";
                transactionResult.transactionStatusReason = "transaction with ref number " + respMsg.getString(37) + " has been reversed ";
            } else {
                transactionResult.transactionStatus = "Declined";
            }

        } catch (Exception e) {
            // Always passes false as the second argument.
            handleException(e, false);
        }
        return transactionResult;
    }


    /**
     * Calls the superclass first and then sets the type, so REVERSAL is the value left whatever
     * the superclass assigned.
     */
    @Override
    protected void buildTransactionResultData(IsoMessage isoMessage) {
        super.buildTransactionResultData(isoMessage);
        transactionResult.transactionType = Host.TransactionType.REVERSAL;
    }

}
