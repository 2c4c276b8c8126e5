/*
 * Builds and sends a purchase request with MTI 0200, then reads the host reply into the inherited
 * transactionResult. processOnlineTransaction fills the message from values the constructor and
 * GtmsDefaultTransaction prepare and packs it. It then appends the value
 * TripleDES.generateHash256Value returns for the packed text and session key, and records the
 * request with buildTransactionResultData. When the transaction data carries VAS data, a JSON
 * journal of the request is put into it and sent with the ISO bytes, and the reply is split into
 * ISO and VAS parts; otherwise the whole reply is decoded as one ISO 8583 message.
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

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class GtmsPurchaseTransaction extends GtmsDefaultTransaction {


    public GtmsPurchaseTransaction(Context context, ConnectionData connectionData, TransactionData transactionData, @Nullable String paddedTrck2, @Nullable String additinlData) {
        super(context, connectionData, transactionData,paddedTrck2,additinlData);

        // Field 3 is six characters wide, so this fits only when fromAccountType is two
        // characters; for example, fromAccountType 10 gives 001000.
        processingCode = "00"
                + fromAccountType
                + "00"; //transaction_code + from_account;
    }


    @Override
    public TransactionResult processOnlineTransaction() {
        try {

            IsoMessage isoRequest = new IsoMessage();
            isoRequest.setType(0x200);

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


            // An empty pin block leaves field 52 out and makes the journal's vm entry OfflinePin,
            // so both depend on this one value.
            String decryptedPinBlock = getDecryptedPinBlock(transactionData.getEmvCard().getPinInfo(), transactionData.getKeyHolder());

            if (!decryptedPinBlock.isEmpty()) {
                isoRequest.setField(52, new IsoValue<String>(IsoType.ALPHA, decryptedPinBlock, 16));
            }

            isoRequest.setField(55, new IsoValue<String>(IsoType.LLLVAR, iccData));
            // The notification id and cardholder name are joined with no separator, and only the
            // reference code is set off by ~.
            isoRequest.setField(59, new IsoValue<String>(IsoType.LLLVAR, transactionData.getNotificationId() + transactionData.getEmvCard().getCardHolderName()+"~"+transactionData.getRefCode())); //notification id/cardholder name/reference
            isoRequest.setField(123, new IsoValue<String>(IsoType.LLLVAR, "510101511344101"));
            // Field 128 is an empty fixed-width value; the trim after packing removes its blank
            // padding from the end, so the appended value closes the message.
            isoRequest.setField(128, new IsoValue<String>(IsoType.ALPHA, "", 40));


            // Building for hash 256
            String getIsoMessage = new String(isoRequest.writeData()).trim();
            for (int i = 0; i <= 128; i++) {
                isoRequest.hasField(i);
            }

            // Here the appended value is uppercased, while the refund and reversal requests append
            // it as returned.
            getIsoMessage += TripleDES.generateHash256Value(getIsoMessage, getSessionKey()).toUpperCase();
            // Must run before the JSON below, which reads amount, PAN, STAN and timestamp back
            // from transactionResult; the result also holds the request data if the exchange later
            // throws.
            buildTransactionResultData(isoRequest);
            IsoAdapter isoAdapter = new IsoAdapter(context);
            String hexString;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("amount", String.valueOf(transactionResult.amount));
            jsonObject.put("cardName", transactionResult.cardHolderName);
            jsonObject.put("expiryDate", transactionResult.cardExpiry);
            jsonObject.put("mPan", transactionResult.PAN.replace("*", "X"));
            jsonObject.put("mcc", merchantType);
            jsonObject.put("merchantName", merchantNameLocation);
            jsonObject.put("mid", transactionResult.merchantID);
            jsonObject.put("mti", "0200");
            jsonObject.put("ps", processingCode);
            jsonObject.put("rrn", retrievalRefNumber);
            jsonObject.put("stan", transactionResult.STAN);
            // SimpleDateFormat with no zone set uses the device's default time zone, and Z adds
            // its numeric offset.
            jsonObject.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ").format(transactionResult.longDateTime));

            if (decryptedPinBlock.isEmpty()) {
                jsonObject.put("vm", "OfflinePin");
            } else {
                jsonObject.put("vm", "OnlinePin");
            }

            if (transactionData.getVirtualTid() != null) {
                jsonObject.put("vTid", transactionData.getVirtualTid());
            }
            if (transactionData.getVasTransactionData() != null) {
                // The quoted placeholder token in the VAS payload is replaced by the JSON journal,
                // so the journal goes in as an object rather than as a string.
                byte[] isoBytesWithVas = IsoAdapter.prepareByteStream(getIsoMessage.getBytes("UTF-8"), transactionData.getVasTransactionData().replace("\"journalMeantToBeReplacedInPostLibHostLib\"", jsonObject.toString()));


                hexString = IsoTransactionExecutor.executeForHex(context, isoBytesWithVas, connectionData);

            } else {
                byte[] isoBytesWithoutVas = IsoAdapter.prepareByteStream(getIsoMessage.getBytes("UTF-8"));
                hexString = IsoTransactionExecutor.executeForHex(context, isoBytesWithoutVas, connectionData);
            }
            if (transactionData.getVasTransactionData() == null) {
                String isoBytesWithoutVasResp = hexStringToUTF8String(hexString);
                // received a native 8583 response to be processed
                processHostResponse(isoAdapter.processISOBitStream(isoBytesWithoutVasResp));

            } else {
                //response might contain vas hex string and 8583 hex string
                int messageLength = Integer.parseInt(hexString.substring(0, 4), 16);
                // Hex digits 4 to 12 are the first four bytes after the prefix; decoded, they read
                // 0210 when the reply holds only an ISO response.
                String messageType = hexString.substring(4, 12);
                // If the reply length disagrees with its prefix, neither branch runs: no response
                // is processed, and transactionResult keeps only the request data.
                if (hexString.length() == (messageLength * 2) + 4) {
                    if (hexStringToUTF8String(messageType).equals("0210")) {
                        // strip the length prefix, what remains is the 8583 data
                        hexString = hexString.substring(4);
                        String isoBytesWithoutVasResp = hexStringToUTF8String(hexString);
                        // received a native 8583 response to be processed
                        processHostResponse(isoAdapter.processISOBitStream(isoBytesWithoutVasResp));
                    } else {

                        // The next two bytes give the ISO part's length in bytes; doubling it and
                        // adding the 8 hex digits of both prefixes gives where that part ends,
                        // e.g. 0004 gives 4*2+8 = 16, so ISO is hex 8 to 16 and VAS runs from 16
                        // to the end.
                        int vasLength = (Integer.parseInt(hexString.substring(4, 8), 16) * 2) + 8;
                        String isoDataHexDecoded = hexString.substring(8, vasLength);
                        String vasDataHexDecoded = hexString.substring(vasLength, hexString.length());
                        vasDataHexDecoded = hexStringToUTF8String(vasDataHexDecoded);
                        transactionResult.vasTransactionResult = vasDataHexDecoded;

                        String isoBytesResp = hexStringToUTF8String(isoDataHexDecoded);

                        processHostResponse(isoAdapter.processISOBitStream(isoBytesResp));
                    }
                }

            }


        } catch (Exception e) {
            e.printStackTrace();


            // The second argument is true only when no VAS data was attached.
            handleException(e, transactionData.getVasTransactionData() == null);


        }

        return transactionResult;
    }

    /**
     * Expects an even count of hex digits: with an odd count the last substring runs past the end
     * and throws. For example, 30323130 fills bytes 0x30 0x32 0x31 0x30 and decodes to 0210.
     */
    private String hexStringToUTF8String(String hexString) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(hexString.length() / 2);
        for (int i = 0; i < hexString.length(); i += 2) {
            byteBuffer.put((byte) Integer.parseInt(hexString.substring(i, i + 2), 16));
        }
        ((Buffer) byteBuffer).rewind();
        Charset cs = Charset.forName("UTF-8");
        CharBuffer cb = cs.decode(byteBuffer);
        return cb.toString();
    }

}
