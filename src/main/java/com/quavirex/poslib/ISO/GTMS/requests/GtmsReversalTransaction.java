/*
 * Builds and sends a reversal (MTI 0420) that names an earlier 0200 transaction through its STAN,
 * transmission time and institution codes, taken from the IsoReversalTransactionData it is given.
 * The constructor replaces the inherited amount and sets field 56 to the timeout reason.
 * processOnlineTransaction packs the fields and appends the value TripleDES.generateHash256Value
 * returns for the packed text and session key. It then sends the message and parses the reply into
 * transactionResult. The overridden buildTransactionResultData tags the result as a reversal
 * before the message goes out.
 */
package com.quavirex.poslib.ISO.GTMS.requests;

import android.content.Context;

import androidx.annotation.Nullable;

import com.quavirex.poslib.ISO.common.IsoAdapter;
import com.quavirex.poslib.ISO.common.IsoReversalProcessData;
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

public class GtmsReversalTransaction extends GtmsDefaultTransaction {

    private IsoReversalTransactionData reversalTransactionData;
    private String messageReasonCode;
    private String originalDataElements;
    private String replacementAmount;
    private String originalSequenceNumber;



    public GtmsReversalTransaction(Context context, ConnectionData connectionData, IsoReversalTransactionData isoReversalData , @Nullable String paddedTrck2, @Nullable String additinlData) {
        super(context, connectionData, isoReversalData,paddedTrck2,additinlData);
        // Replaces the amount the base constructor set with one built from the input data's amount
        // and additional amount; field 4 is padded from this value.
        amount = (isoReversalData.getInputData().getAmount() + isoReversalData.getInputData().getAdditionalAmount()) + "";
        reversalTransactionData = isoReversalData;
        processingCode = "00" //transaction_code
                + fromAccountType //FROM_ACCOUNT
                + "00"; //TO_ACCOUNT

         // Must be read before originalDataElements is assembled below, which embeds it as the
         // original STAN.
         originalSequenceNumber = reversalTransactionData.getOriginalSequenceNumber();

         // Every reversal built here gives TIMEOUT_AWAITING_RESPONSE as its reason, sent in field
         // 56 in the enum's string form.
         messageReasonCode = IsoReversalProcessData.ReversalReasonCode.TIMEOUT_AWAITING_RESPONSE.toString();

        String originalForwardingInstitution = Utility.padLeft(isoReversalData.getOriginalForwardingInstitutionCode(),11,'0');
        // Takes the first six track 2 characters, uppercased and zero-padded on the left to
        // eleven; a shorter track 2 throws in the constructor.
        String originalAcquiringInstitution =  Utility.padLeft(isoReversalData.getEmvCard().getTrack2Data().substring(0,6).toUpperCase(),11,'0');
        // The value always names 0200 as the original MTI; 4 + 6 + 10 + 11 + 11 characters fill
        // the 42 of field 90 when the STAN and transmission time have six and ten digits.
        originalDataElements =  "0200" + //mti
                originalSequenceNumber + //original STAN
                isoReversalData.getIsoTransmissionDateTime() + //transmision datetime
                originalAcquiringInstitution + //original acquiring organisation Id code (pan)
                originalForwardingInstitution + //This is for forwarding code
                "";
        replacementAmount =Utility.padLeft(amount,12,'0');

    }

    @Override
    public TransactionResult processOnlineTransaction() {
        try {
            IsoMessage isoRequest = new IsoMessage();
            // The hex literal spells the MTI digits, 0420.
            isoRequest.setType(0x420);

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
            String decryptedPinBlock = getDecryptedPinBlock(transactionData.getEmvCard().getPinInfo(), transactionData.getKeyHolder());

            if (!decryptedPinBlock.isEmpty()) {
                isoRequest.setField(52, new IsoValue<String>(IsoType.ALPHA, decryptedPinBlock, 16));
            }
            isoRequest.setField(55, new IsoValue<String>(IsoType.LLLVAR, iccData));
            isoRequest.setField(56, new IsoValue<String>(IsoType.LLLVAR, messageReasonCode));
            isoRequest.setField(90, new IsoValue<String>(IsoType.ALPHA, originalDataElements, 42));
            // Field 95 here is a constant 42-character value, not derived from the amounts.
            isoRequest.setField(95, new IsoValue<String>(IsoType.ALPHA, "000000000000000000000000D00000000D00000000", 42));
            isoRequest.setField(123, new IsoValue<String>(IsoType.LLLVAR, "510101511344101"));
            isoRequest.setField(128, new IsoValue<String>(IsoType.ALPHA, "", 40));

            // Building for hash 256
            String getIsoMessage = new String(isoRequest.writeData()).trim();

            getIsoMessage += TripleDES.generateHash256Value(getIsoMessage, getSessionKey());

            // Runs before sending, so the result is already tagged REVERSAL if the exchange throws
            // and handleException runs.
            buildTransactionResultData(isoRequest);

            String hexString = IsoTransactionExecutor.execute(context,IsoAdapter.prepareByteStream(getIsoMessage.getBytes("UTF-8")), connectionData);
            IsoAdapter isoAdapter = new IsoAdapter(context);
            // The raw reply from execute is parsed directly, without hex decoding.
            ISOMsg isoMsg = isoAdapter.processISOBitStream(hexString);
            processHostResponse(isoMsg);
            // Any response code other than 00 is recorded as Declined.
            if (transactionResult.responseCode.equals("00")) {
                transactionResult.transactionStatus = "Ok";
                transactionResult.transactionStatusReason = "transaction with ref number " + isoMsg.getString(37) + " has been reversed ";
            } else {
                transactionResult.transactionStatus = "Declined";
            }

        } catch (Exception e) {

            // Reversals pass false to handleException, as refunds do.
            handleException(e, false);
        }

        return transactionResult;
    }



    /**
     * Calls the base first so its values are set, then overwrites the transaction type with
     * REVERSAL.
     */
    @Override
    protected void buildTransactionResultData(IsoMessage request) {
        super.buildTransactionResultData(request);
        transactionResult.transactionType = Host.TransactionType.REVERSAL;

    }






}
