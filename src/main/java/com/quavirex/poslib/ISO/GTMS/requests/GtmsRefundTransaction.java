/*
 * Builds and sends a refund request: MTI 0200 with processing code 20, plus original data elements
 * in field 90 and replacement amounts in field 95, which the constructor derives from the
 * IsoReversalTransactionData it is given. processOnlineTransaction packs the fields and appends
 * the value TripleDES.generateHash256Value returns for the packed text and session key. It records
 * the request through buildTransactionResultData, sends it, and parses the reply into
 * transactionResult. A 00 response code marks the result Ok, with a reason naming fields 37 and 4
 * of the reply; any other code marks it Declined.
 */
package com.quavirex.poslib.ISO.GTMS.requests;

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

public class GtmsRefundTransaction extends GtmsDefaultTransaction {

    private IsoReversalTransactionData reversalTransactionData;

    private String originalAmount;

    private String originalSequenceNumber;
    private String replacementAmount;


    private String originalDataElements;


    /**
     * The original transaction's details are read here, so a missing original amount or track 2
     * fails at construction rather than when sending.
     */
    public GtmsRefundTransaction(Context context, ConnectionData connectionData, IsoReversalTransactionData isoReversalData, @Nullable String paddedTrck2, @Nullable String additinlData) {
        super(context, connectionData, isoReversalData,paddedTrck2,additinlData);

        this.reversalTransactionData = isoReversalData;
        this.originalAmount = reversalTransactionData.getOriginalAmount();

        this.processingCode = "20" //Hard coded for refund
                + fromAccountType //transaction_code + from_account
                + "00";
        originalSequenceNumber = reversalTransactionData.getOriginalSequenceNumber();  //sequence number before refund


        // Both amounts are parsed as int, so non-digit text or values past Integer.MAX_VALUE throw
        // NumberFormatException from the constructor; for example, original 5000 and refund 2000
        // give 3000, padded to 000000003000.
        replacementAmount = Utility.padLeft(
                (Integer.parseInt(this.originalAmount) - Integer.parseInt(this.amount)) + "", 12, '0'); // original amount minus refunded amount
        String originalForwardingInstitution = Utility.padLeft(isoReversalData.getOriginalForwardingInstitutionCode(),11,'0');
        // Takes the first six track 2 characters and left-pads them with zeros to eleven; a track
        // 2 shorter than six characters throws here.
        String originalAcquiringInstitution =  Utility.padLeft(isoReversalData.getEmvCard().getTrack2Data().substring(0,6).toUpperCase(),11,'0');
        // Field 90 is fixed at 42 characters: 4 + 6-digit STAN + 10-digit transmission time + 11 +
        // 11 = 42, so the value fits only when the stored STAN and time have those widths.
        originalDataElements =  "0200" + //mti
                originalSequenceNumber + //original STAN
                reversalTransactionData.getIsoTransmissionDateTime() + //transmision datetime
                originalAcquiringInstitution + //original acquiring organisation Id code (pan)
                originalForwardingInstitution + //This is for forwarding code
                "";

    }

    @Override
    public TransactionResult processOnlineTransaction() {

        try {


            IsoMessage isoRequest = new IsoMessage();
            isoRequest.setType(0x200); //MTI set

            isoRequest.setField(2, new IsoValue<String>(IsoType.LLVAR, pan));
            isoRequest.setField(3, new IsoValue<String>(IsoType.ALPHA, processingCode, 6));
            isoRequest.setField(4, new IsoValue<String>(IsoType.ALPHA, Utility.padLeft(amount , 12, '0') , 12));
            isoRequest.setField(7, new IsoValue<String>(IsoType.ALPHA, transmissionDateTime, 10));
            isoRequest.setField(11, new IsoValue<String>(IsoType.NUMERIC, Utility.padLeft(sequenceNumber + "", 6, '0'), 6));
            isoRequest.setField(12, new IsoValue<String>(IsoType.ALPHA, timeLocalTransaction, 6));
            isoRequest.setField(13, new IsoValue<String>(IsoType.ALPHA, dateLocalTransaction, 4));
            isoRequest.setField(14, new IsoValue<String>(IsoType.ALPHA, expiryDate, 4));
            isoRequest.setField(18, new IsoValue<String>(IsoType.ALPHA, merchantType, 4));
            isoRequest.setField(22, new IsoValue<String>(IsoType.ALPHA, "051", 3));
            isoRequest.setField(23, new IsoValue<String>(IsoType.ALPHA, getPanSequenceNumber(), 3));
            isoRequest.setField(25, new IsoValue<String>(IsoType.ALPHA, "00", 2));
            isoRequest.setField(26, new IsoValue<String>(IsoType.ALPHA, "12", 2));
            isoRequest.setField(28, new IsoValue<String>(IsoType.ALPHA, "D00000000", 9));
            isoRequest.setField(32, new IsoValue<String>(IsoType.LLVAR, acquiringInstitutionIdCode));
            isoRequest.setField(35, new IsoValue<String>(IsoType.LLVAR, track2Data));
            isoRequest.setField(37, new IsoValue<String>(IsoType.ALPHA, retrievalRefNumber, 12));
            isoRequest.setField(40, new IsoValue<String>(IsoType.ALPHA, serviceCode, 3));
            isoRequest.setField(41, new IsoValue<String>(IsoType.ALPHA, terminalID, 8));
            isoRequest.setField(42, new IsoValue<String>(IsoType.ALPHA, cardAcceptorIdCode, 15));
            isoRequest.setField(43, new IsoValue<String>(IsoType.ALPHA, merchantNameLocation, 40));
            isoRequest.setField(49, new IsoValue<String>(IsoType.ALPHA, transactionCurrencyCode, 3));
            isoRequest.setField(90, new IsoValue<String>(IsoType.ALPHA,  originalDataElements, 42));
            // The replacement amount twice (24 characters) plus the 18-character tail makes the 42
            // characters field 95 takes.
            isoRequest.setField(95, new IsoValue<String>(IsoType.ALPHA, replacementAmount + replacementAmount + "D00000000D00000000", 42));
            String decryptedPinBlock = getDecryptedPinBlock(transactionData.getEmvCard().getPinInfo(), transactionData.getKeyHolder());
            if (!decryptedPinBlock.isEmpty()) {
                isoRequest.setField(52, new IsoValue<String>(IsoType.ALPHA, decryptedPinBlock, 16));
            }
            isoRequest.setField(55, new IsoValue<String>(IsoType.LLLVAR, iccData));
            isoRequest.setField(123, new IsoValue<String>(IsoType.LLLVAR, "510101511344101"));
            isoRequest.setField(128, new IsoValue<String>(IsoType.ALPHA, "", 40));


            // Building for hash 256
            String getIsoMessage = new String(isoRequest.writeData()).trim();


            getIsoMessage += TripleDES.generateHash256Value(getIsoMessage, getSessionKey());

            buildTransactionResultData(isoRequest);

            // The reply from execute goes straight to processISOBitStream, without the hex-to-text
            // step the purchase path uses.
            String hexString = IsoTransactionExecutor.execute(context , IsoAdapter.prepareByteStream(getIsoMessage.getBytes("UTF-8")), connectionData);

             IsoAdapter isoAdapter = new IsoAdapter(context);
            ISOMsg isoMsg = isoAdapter.processISOBitStream(hexString);
            processHostResponse(isoMsg);
            if (transactionResult.responseCode.equals("00")) {
                transactionResult.transactionStatus = "Ok";
                // Field 4 of the reply is parsed as a long for the message, so a reply without a
                // numeric field 4 throws here and ends in handleException.
                transactionResult.transactionStatusReason = "transaction with ref number " + isoMsg.getString(37) + " has been refunded " + Utilities.parseLongIntoNairaKoboString(Long.parseLong(isoMsg.getString(4)));
            } else {
                transactionResult.transactionStatus = "Declined";
            }


        } catch (Exception e) {

            // Refunds always pass false here, whatever the transaction data holds.
            handleException(e, false);
        }
        return transactionResult;
    }


}
