/*
 * Builds a 0200 purchase request for a POSVAS host from the card, terminal and amount values held
 * by the superclass, signs it, sends it and reads the reply back into the shared
 * transactionResult. The constructor only fixes the processing code. processOnlineTransaction
 * works in a fixed order: fill fields, serialize and trim, append a keyed hash, copy request data
 * into the result, send, parse. When the transaction data carries VAS data, a JSON journal of the
 * request is spliced into it and sent along. The reply may then hold VAS data after the ISO
 * message, which hexStringToUTF8String helps split out.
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

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;

import org.jpos.iso.ISOMsg;
import org.json.JSONObject;

/**
 * Represents Purchase transaction for POSVAS operators.
 */
public class PosvasPurchaseTransaction extends PosvasDefaultTransaction {

    /**
     * Constructor for the class
     *
     * @param transactionData            Transaction data
     * @param fromAccountType Account type to debit
     * @param toAccountType   Account type to credit to
     */
    public PosvasPurchaseTransaction(Context context, ConnectionData connectionData,
                                     TransactionData transactionData, @Nullable String fromAccountType, @Nullable String toAccountType) {
        super(context, connectionData, transactionData, fromAccountType, toAccountType);
        // Reads this.fromAccountType after super(...) returns rather than the nullable parameter;
        // for example an account type "10" gives "001000".
        processingCode = "00" + this.fromAccountType + "00";
    }

    /**
     * Sends request to post method to complete transaction and process the response.
     * Contacts the host for the transaction authorization
     *
     * @return TransactionResult
     */
    @Override
    public TransactionResult processOnlineTransaction() {
        boolean withVasData = false;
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

            // An empty result means no online PIN block: field 52 is then left out, and the
            // journal below reports "OfflinePin".
            String pinByte = getDecryptedPinBlock(transactionData.getEmvCard().getPinInfo(), transactionData.getKeyHolder());
            if (!pinByte.isEmpty())
                isoMessage.setField(52, new IsoValue<String>(IsoType.ALPHA, pinByte, 16));

            isoMessage.setField(55, new IsoValue<String>(IsoType.LLLVAR, iccData));

            //<transactionNotificationId><customerName>~<transactionReference>
            String field59 = transactionData.getNotificationId() + transactionData.getEmvCard().getCardHolderName() + "~" + transactionData.getRefCode();

            isoMessage.setField(59, new IsoValue<String>(IsoType.LLLVAR, field59));
            isoMessage.setField(123, new IsoValue<String>(IsoType.LLLVAR, "510101511344101"));
            isoMessage.setField(128, new IsoValue<String>(IsoType.ALPHA, "", 40));
            // ALPHA values are space-padded, so the empty 40-wide field 128 ends the output in
            // spaces; trim strips them so the hash appended below follows the last non-blank
            // field.
            String isoMessageString = new String(isoMessage.writeData()).trim();

            for (int i = 0; i <= 128; i++) {
                isoMessage.hasField(i);
            }

            // Keyed with the session key over the trimmed text and upper-cased; fields set after
            // this point would not be covered by it.
            String hash = TripleDES.generateHash256Value(isoMessageString, getSessionKey()).toUpperCase();
            isoMessageString += hash;

            // Copies request-side values into transactionResult before the host is contacted, so
            // they are present if sending or parsing throws; the journal below reads them back
            // from there.
            buildTransactionResultData(isoMessage);

            JSONObject jsObj = new JSONObject();
            jsObj.put("amount", String.valueOf(transactionResult.amount));
            jsObj.put("cardName", transactionResult.cardHolderName);
            jsObj.put("expiryDate", transactionResult.cardExpiry);
            jsObj.put("mPan", transactionResult.PAN.replace("*", "X"));
            jsObj.put("mcc", merchantType);
            jsObj.put("merchantName", merchantNameLocation);
            jsObj.put("mid", transactionResult.merchantID);
            jsObj.put("mti", "0200");
            jsObj.put("ps", processingCode);
            jsObj.put("rrn", retrievalRefNumber);
            jsObj.put("stan", transactionResult.STAN);
            if ((transactionData.getVirtualTid() != null))
                jsObj.put("vTid", transactionData.getVirtualTid());
            jsObj.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ").format(transactionResult.longDateTime));
            jsObj.put("vm", pinByte.isEmpty() ? "OfflinePin" : "OnlinePin");

            String isoResponse;
            // The placeholder is replaced together with its surrounding quotes, so the journal
            // lands as a JSON object rather than a string. The VAS payload is passed to
            // prepareByteStream along with the signed message.
            if (transactionData.getVasTransactionData()!=null) {
                isoResponse = IsoTransactionExecutor.executeForHex(context,
                        IsoAdapter.prepareByteStream(isoMessageString.getBytes("UTF-8"), transactionData.getVasTransactionData().replace("\"journalMeantToBeReplacedInPostLibHostLib\"", jsObj.toString())),
                        connectionData);
                withVasData = true;
            }else {
                isoResponse = IsoTransactionExecutor.executeForHex(context, IsoAdapter.prepareByteStream(isoMessageString.getBytes("UTF-8")), connectionData);
                withVasData = false;
            }

            // Without VAS data the whole hex reply is decoded to text and parsed as one ISO
            // message.
            if (!withVasData) {
                ISOMsg respMsg = new IsoAdapter(context).processISOBitStream(hexStringToUTF8String(isoResponse));
                processHostResponse(respMsg);
            } else {
                // Response: 4 hex-digit total length, then either a plain ISO message or a length-prefixed ISO message followed by VAS data
                int mLength = Integer.parseInt(isoResponse.substring(0, 4), 16);
                // Characters 4 to 12 are the first four bytes after the length prefix; matching
                // "0210" means a plain ISO reply with no inner length.
                String msgHead = isoResponse.substring(4, 12);
                // The reply is used only when its hex length is twice the declared byte count plus
                // the 4 prefix characters. For example, prefix "0010" (16 bytes) needs 36
                // characters; otherwise nothing is parsed and the result keeps only request-side
                // data.
                if (isoResponse.length() == (mLength * 2) + 4) {
                    if (hexStringToUTF8String(msgHead).equals("0210")) {
                        String isoMMsg = isoResponse.substring(4);
                        ISOMsg respMsg = new IsoAdapter(context).processISOBitStream(hexStringToUTF8String(isoMMsg));
                        processHostResponse(respMsg);
                    } else {
                        // With prefix "0010" and inner length "000A" (10 bytes), vLengthIntern is
                        // 28. The ISO message is then characters 8 to 28 and the VAS data
                        // characters 28 to 36: 2 + 10 + 4 = 16 bytes.
                        int vLength = Integer.parseInt(isoResponse.substring(4, 8), 16);
                        int vLengthIntern = (vLength * 2) + 8;

                        String isoMMsg = isoResponse.substring(8, vLengthIntern);
                        String mVas = isoResponse.substring(vLengthIntern, isoResponse.length());
                        transactionResult.vasTransactionResult = hexStringToUTF8String(mVas);

                        ISOMsg respMsg = new IsoAdapter(context).processISOBitStream(hexStringToUTF8String(isoMMsg));
                        processHostResponse(respMsg);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The second argument is true only when the request carried no VAS data.
            handleException(e, transactionData.getVasTransactionData() == null);
        }
        return transactionResult;
    }

    /**
     * Parses the hex two digits at a time into bytes and decodes them as UTF-8; for example
     * "30323130" gives "0210". An odd-length input makes substring throw on the last pair, and a
     * non-hex pair throws NumberFormatException; both reach the caller's catch block.
     */
    private String hexStringToUTF8String(String hex) {
        CharBuffer charBuffer;
        ByteBuffer byteBuffer = ByteBuffer.allocate(hex.length() / 2);
        for (int i = 0; i < hex.length(); i += 2) {
            byteBuffer.put((byte) Integer.parseInt(hex.substring(i, i + 2), 16));

        }
        ((Buffer) byteBuffer).rewind();
        Charset cs = Charset.forName("UTF-8");
        charBuffer = cs.decode(byteBuffer);
        return charBuffer.toString();
    }
}
