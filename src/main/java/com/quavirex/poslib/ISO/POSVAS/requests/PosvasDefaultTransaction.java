/*
 * Base for POS transactions sent to the host as ISO 8583 messages. The constructor stores the
 * card, connection and key data and calls init, which derives the shared request fields (PAN,
 * expiry, service code, merchant and terminal data, timestamps, RRN and STAN) before any subclass
 * constructor body runs. A subclass's processOnlineTransaction builds and sends its request, then
 * relies on buildTransactionResultData, processHostResponse and handleException here to fill the
 * shared TransactionResult. Keys are either supplied already decrypted or decrypted on demand from
 * the KeyHolder with the master key. On a timeout, rollBackTransaction sends a 0420 reversal that
 * reuses the same STAN, transmission time and RRN.
 */
package com.quavirex.poslib.ISO.POSVAS.requests;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.quavirex.poslib.ISO.POSVAS.PosvasKeyProcessor;
import com.quavirex.poslib.ISO.common.Constants;
import com.quavirex.poslib.ISO.common.IsoAdapter;
import com.quavirex.poslib.ISO.common.IsoReversalProcessData;
import com.quavirex.poslib.ISO.common.IsoTimeManager;
import com.quavirex.poslib.ISO.common.IsoTransactionExecutor;
import com.quavirex.poslib.ISO.common.IsoUtility;
import com.quavirex.poslib.ISO.common.TlvHelper;
import com.quavirex.poslib.commons.TLV;
import com.quavirex.poslib.commons.TLVParser;
import com.quavirex.poslib.commons.TripleDES;
import com.quavirex.poslib.commons.Utility;
import com.quavirex.poslib.commons.dukpt.StringUtil;
import com.quavirex.poslib.commons.emv.EmvCard;
import com.quavirex.poslib.host.entities.ConnectionData;
import com.quavirex.poslib.host.entities.KeyHolder;
import com.quavirex.poslib.host.entities.TransactionResult;
import com.quavirex.poslib.utils.TransactionData;
import com.quavirex.poslib.utils.Utilities;
import com.solab.iso8583.IsoMessage;
import com.solab.iso8583.IsoType;
import com.solab.iso8583.IsoValue;

import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jpos.iso.ISOMsg;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PosvasDefaultTransaction {
    protected TransactionData transactionData;
    protected Context context;
    protected ConnectionData connectionData;
    /**
     * This is created by the field initializer, which runs before the constructor body, so init
     * can already read times from it.
     */
    protected IsoTimeManager timeMgr = new IsoTimeManager();
    protected String processingCode;
    protected String amount;
    protected String track2Data;
    protected String fromAccountType;
    protected String pan;
    protected String expiryDate;
    protected String serviceCode;
    protected String acquiringInstitutionIdCode;
    protected String merchantType;
    protected String merchantNameLocation;
    /**
     * This is only a default; init replaces it with config entry 05003.
     */
    protected String transactionCurrencyCode = "566";
    protected String iccData;
    protected String transmissionDateTime;
    protected String timeLocalTransaction;
    protected String dateLocalTransaction;
    /**
     * This is used when the ICC data has no tag 5F34; pullPanSequenceNumber overwrites it with the
     * two characters from that tag.
     */
    protected String panSequenceNumber = "001";
    protected String retrievalRefNumber;
    protected String cardAcceptorIdCode;
    protected TransactionResult transactionResult;
    /**
     * It holds the last six characters of retrievalRefNumber and serves as the STAN in both the
     * request and its reversal.
     */
    protected String sequenceNumber;
    protected String terminalID;

    /**
     * These are fixed field values used by the request builders.
     */
    protected static final String posEntryMode = "051";
    protected static final String posPinCaptureMode = "12";
    protected static final String posConditionCode = "00";
    protected static final String amountTransactionFee = "D00000000";
    protected static final String posDataCode = "510101511344101";
    /**
     * These are optional already-decrypted keys. When a key is null, it is decrypted from the
     * KeyHolder each time it is needed.
     */
    private String mSessionKey;
    private String mPinKey;

    public PosvasDefaultTransaction(Context context, ConnectionData connectionData, TransactionData transactionData,
                                    @Nullable String sessionKey, @Nullable String pinKey) {
        this.connectionData = connectionData;
        this.context = context;
        this.transactionData = transactionData;
        this.mSessionKey = sessionKey;
        this.mPinKey = pinKey;
        // init runs from this constructor, so a subclass constructor must derive its own codes
        // after super() returns, once these fields are set.
        init();
    }

    protected void init() {
        amount = transactionData.getInputData().getAmount() + "";
        track2Data = transactionData.getEmvCard().getTrack2Data();
        // iccData must be non-null, because pullPanSequenceNumber calls toUpperCase on it.
        iccData = transactionData.getEmvCard().getIccData();
        // This is the account type ordinal followed by "0"; for example, ordinal 2 gives "20".
        fromAccountType = transactionData.getInputData().getAccountType().ordinal() + "0";
        // PAN, expiry, service code and acquirer code are read from track 2 before the F padding
        // is stripped below.
        pan = TlvHelper.getPan(track2Data);
        expiryDate = TlvHelper.getExpiryDate(track2Data);
        serviceCode = TlvHelper.getServiceCode(track2Data);
        acquiringInstitutionIdCode = TlvHelper.getAcquiringInstitutionIdCode(track2Data);
        merchantType = transactionData.getConfigData().getConfigData("08004").toString();
        merchantNameLocation = transactionData.getConfigData().getConfigData("52040").toString();
        cardAcceptorIdCode = transactionData.getConfigData().getConfigData("03015").toString();
        transactionCurrencyCode = transactionData.getConfigData().getConfigData("05003").toString();
        terminalID = connectionData.getTerminalID();
        pullPanSequenceNumber();
        // Removing every F and f changes only the field 35 value. The reversal reads the raw track
        // 2 from the card again.
        track2Data = track2Data.replace("F", "").replace("f", "");
        transmissionDateTime = timeMgr.getLongDate();
        timeLocalTransaction = timeMgr.getTime();
        dateLocalTransaction = timeMgr.getShortDate();
        // This left-pads to 12 characters. A 10-character transmission time "0123456789" becomes
        // "000123456789", and the sequence number below becomes "456789".
        retrievalRefNumber = Utility.padLeft(transmissionDateTime, 12, '0');
        sequenceNumber = retrievalRefNumber.substring(6);
        transactionResult = new TransactionResult();
    }

    protected String decryptMasterKey(String masterKey, boolean testPlatform) {
        return PosvasKeyProcessor.getMasterKey(masterKey, testPlatform);
    }

    /**
     * This decrypts the master key first and then the given key with it. Any exception is printed
     * and yields an empty string, so callers get "" rather than an error.
     */
    protected String decryptKeyWithMasterKey(String key, String masterKey, boolean testPlatform) {
        try {
            masterKey = decryptMasterKey(masterKey, testPlatform);
            return PosvasKeyProcessor.decryptKey(key, masterKey);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * This returns the supplied session key if there is one. Otherwise it decrypts the KeyHolder's
     * session key with its master key on every call, and that result is "" when decryption fails.
     */
    protected String getSessionKey() {
        if (mSessionKey == null) {
            KeyHolder k = transactionData.getKeyHolder();
            return decryptKeyWithMasterKey(k.getSessionKey(), k.getMasterKey(), k.isTestPlatform());
        }
        return mSessionKey;
    }

    /**
     * Returns "" when pinInfo is null, or when no PIN key was supplied and the card has no PIN
     * block. Otherwise it gets a working key by decrypting pinInfo's key with the transport key,
     * uses it to 3DES-decrypt the PIN block, and re-encrypts the clear block under the host PIN
     * key. Failures are rethrown as RuntimeException and reach the callers' outer catch blocks.
     */
    protected String getDecryptedPinBlock(EmvCard.PinInfo pinInfo, KeyHolder k) {
        try {
            if (pinInfo == null) return "";
            String plainPinBlock = "";
            if (mPinKey == null) {
                if (pinInfo.getPinBlock() != null) {
                    String pinKey = decryptKeyWithMasterKey(k.getPinKey(), k.getMasterKey(), k.isTestPlatform());
                    plainPinBlock = PosvasKeyProcessor.decryptWithTransportKey(StringUtil.toHexString(pinInfo.getKey()));
                    // These are the same three steps as the other branch, nested in one line, with
                    // the PIN key taken from the KeyHolder through the master key.
                    plainPinBlock = Utility.tripleDesEncrypt(pinKey, TripleDES.threeDesDecrypt(StringUtil.toHexString(pinInfo.getPinBlock()), plainPinBlock));
                }
            } else {
                plainPinBlock = PosvasKeyProcessor.decryptWithTransportKey(StringUtil.toHexString(pinInfo.getKey()));
                plainPinBlock = TripleDES.threeDesDecrypt(StringUtil.toHexString(pinInfo.getPinBlock()), plainPinBlock);
                plainPinBlock = Utility.tripleDesEncrypt(mPinKey, plainPinBlock);
            }

            return plainPinBlock;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * This reads the first occurrence of "5F34" in the ICC hex, skips the tag and its
     * two-character length, and takes the next two characters. For example, "...5F340101..."
     * yields "01", which getPanSequenceNumber pads to "001". If the tag is absent, the default
     * stays.
     */
    private void pullPanSequenceNumber() {
        int indexOfField5F34 = iccData.toUpperCase().indexOf("5F34");
        if (indexOfField5F34 >= 0) {
            panSequenceNumber = iccData.substring(indexOfField5F34 + "5F34".length() + 2, indexOfField5F34 + "5F34".length() + 4); //add two to index for the length part of the data
        }
    }

    protected String getPanSequenceNumber() {
        return Utility.padLeft(panSequenceNumber, 3, '0');
    }

    /**
     * This records request data in the result before sending, with status Pending.
     * processHostResponse later overwrites RRN and STAN with the host's values.
     */
    protected void buildTransactionResultData(IsoMessage request) {

        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        transactionResult.cardHolderName = transactionData.getEmvCard().getCardHolderName();
        transactionResult.cardExpiry = expiryDate;
        transactionResult.terminalID = connectionData.getTerminalID();
        transactionResult.accountType = IsoUtility.getAccountTypeString(request.getField(3).toString());
        // Integer.parseInt takes field 4's 12 digits. Amounts up to Integer.MAX_VALUE parse, and
        // larger ones throw NumberFormatException.
        transactionResult.amount = Integer.parseInt(request.getField(4).toString());
        transactionResult.longDateTime = System.currentTimeMillis();
        transactionResult.merchantID = request.getField(42).toString();
        transactionResult.STAN = request.getField(11).toString();
        // The RRN here is the local time formatted as yyyyMMddHHmmss, not field 37.
        transactionResult.RRN = dateFormat.format(new Date());
        transactionResult.PAN = IsoUtility.processPan(request.getField(2).toString());
        transactionResult.isoTransmissionDateTime = request.getField(7).toString();
        transactionResult.transactionType = IsoUtility.getTransactionType(request.getField(3).toString());
        transactionResult.transactionStatus = "Pending";

        transactionResult.TSI = transactionData.getEmvCard().getTsi();
        transactionResult.AID = transactionData.getEmvCard().getAid();
        transactionResult.TVR = transactionData.getEmvCard().getTvr();
    }

    /**
     * Sends a 0420 reversal for the request built by this instance. It returns true only when the
     * host answers "00" in field 39; any exception, including a send failure, returns false.
     */
    protected boolean rollBackTransaction() {
        try {
            Log.i("Hrere", "Tid");
            boolean transactionRolledBackSuccessfully = false;

            // The reversal's field 37 carries the original request's RRN, kept in retrievalRefNumber.

            String newProcessingCode = "00" + fromAccountType + "00";
            // The reversal covers the full amount including any additional amount. For example,
            // 1000 and 500 give "1500", padded to "000000001500" in field 4.
            String amount = (transactionData.getInputData().getAmount() + transactionData.getInputData().getAdditionalAmount()) + "";
            String rollBackReason = IsoReversalProcessData.ReversalReasonCode.TIMEOUT_AWAITING_RESPONSE.toString();
            // This takes the first six track 2 characters, upper-cases them and left-pads them to
            // 11; for example, "123456" becomes "00000123456".
            String track2DataSubstring = Utility.padLeft(transactionData.getEmvCard().getTrack2Data().substring(0, 6).toUpperCase(), 11, '0');
            // The original data elements are "0200", the 6-digit STAN, the 10-character
            // transmission time, the 11-character track 2 prefix and 11 zeros. That makes 42
            // characters, matching field 90's length.
            String originalDataElements = "0200" + (Utility.padLeft(sequenceNumber + "", 6, '0')) + transmissionDateTime + track2DataSubstring + "00000000000";

            IsoMessage isoRequest = new IsoMessage();
            isoRequest.setType(0x420);
            isoRequest.setField(2, new IsoValue<>(IsoType.LLVAR, pan));
            isoRequest.setField(3, new IsoValue<String>(IsoType.ALPHA, newProcessingCode, 6));
            isoRequest.setField(4, new IsoValue<String>(IsoType.ALPHA, Utility.padLeft(amount, 12, '0'), 12));
            isoRequest.setField(7, new IsoValue<String>(IsoType.ALPHA, transmissionDateTime, 10));
            isoRequest.setField(11, new IsoValue<>(IsoType.NUMERIC, Utility.padLeft(sequenceNumber + "", 6, '0'), 6));
            isoRequest.setField(12, new IsoValue<String>(IsoType.ALPHA, timeLocalTransaction, 6));
            isoRequest.setField(13, new IsoValue<String>(IsoType.ALPHA, dateLocalTransaction, 4));
            isoRequest.setField(14, new IsoValue<String>(IsoType.ALPHA, expiryDate, 4));
            isoRequest.setField(18, new IsoValue<String>(IsoType.ALPHA, merchantType, 4));
            isoRequest.setField(22, new IsoValue<String>(IsoType.ALPHA, posEntryMode, 3));
            isoRequest.setField(23, new IsoValue<String>(IsoType.ALPHA, getPanSequenceNumber(), 3));
            isoRequest.setField(25, new IsoValue<String>(IsoType.ALPHA, posConditionCode, 2)); //pos condition code
            isoRequest.setField(26, new IsoValue<String>(IsoType.ALPHA, posPinCaptureMode, 2)); //pos pin capture code
            isoRequest.setField(28, new IsoValue<String>(IsoType.ALPHA, amountTransactionFee, 9));
            isoRequest.setField(32, new IsoValue<>(IsoType.LLVAR, acquiringInstitutionIdCode));
            isoRequest.setField(35, new IsoValue<>(IsoType.LLVAR, track2Data));
            isoRequest.setField(37, new IsoValue<String>(IsoType.ALPHA, retrievalRefNumber, 12));
            isoRequest.setField(40, new IsoValue<String>(IsoType.ALPHA, serviceCode, 3));
            isoRequest.setField(41, new IsoValue<String>(IsoType.ALPHA, terminalID, 8)); // 8 digits
            isoRequest.setField(42, new IsoValue<String>(IsoType.ALPHA, cardAcceptorIdCode, 15)); //15 digit
            isoRequest.setField(43, new IsoValue<String>(IsoType.ALPHA, merchantNameLocation, 40)); //40
            isoRequest.setField(49, new IsoValue<String>(IsoType.ALPHA, transactionCurrencyCode, 3)); //3
            String encryptedPinBlock = getDecryptedPinBlock(transactionData.getEmvCard().getPinInfo(), transactionData.getKeyHolder());
            if (!encryptedPinBlock.isEmpty())
                isoRequest.setField(52, new IsoValue<String>(IsoType.ALPHA, encryptedPinBlock, 16));

            isoRequest.setField(55, new IsoValue<>(IsoType.LLLVAR, iccData));
            isoRequest.setField(56, new IsoValue<>(IsoType.LLLVAR, rollBackReason));
            isoRequest.setField(90, new IsoValue<String>(IsoType.ALPHA, originalDataElements, 42));
            isoRequest.setField(95, new IsoValue<String>(IsoType.ALPHA, "000000000000000000000000D00000000D00000000", 42));
            isoRequest.setField(123, new IsoValue<String>(IsoType.LLLVAR, "511201513144001"));
            isoRequest.setField(128, new IsoValue<String>(IsoType.ALPHA, "", 40));


            String isoRequestString = new String(isoRequest.writeData()).trim();
            // The hash uses the supplied session key when present, otherwise one decrypted from
            // the KeyHolder, the same choice getSessionKey makes for the original request.
            String hashValue = mSessionKey == null ? TripleDES.generateHash256Value(isoRequestString, getSessionKey())
                    : TripleDES.generateHash256Value(isoRequestString, mSessionKey);

            String response = IsoTransactionExecutor.execute(context, IsoAdapter.prepareByteStream(
                    (isoRequestString + hashValue).getBytes("UTF-8")), connectionData);

            IsoAdapter isoAdapter = new IsoAdapter(context);
            ISOMsg isoResponse = isoAdapter.processISOBitStream(response);
            //check for the reversal code
            String responseCode = IsoAdapter.getResponseDataFromIndex(isoResponse, 39);
            transactionResult.responseCode = "06";

            // Only an exact "00" in field 39 counts as a successful reversal.
            if (responseCode.equals("00")) {
                transactionRolledBackSuccessfully = true;
            }

            return transactionRolledBackSuccessfully;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The result is always marked Declined. The reason text depends on whether the reversal was
     * acknowledged, and the success text quotes the RRN already on the result.
     */
    protected final void doRollBack() {
        boolean isRollClosed = rollBackTransaction();
        transactionResult.transactionStatus = "Declined";
        transactionResult.setRolledBack(isRollClosed);
        if (isRollClosed) {
            transactionResult.transactionStatusReason = "transaction with ref number " + transactionResult.RRN + " has been rolled back ";
        } else {
            transactionResult.transactionStatusReason = "Could not roll back";
        }
    }

    /**
     * This is the public entry point for an explicit reversal. It runs the same steps as a timeout
     * reversal and returns the updated shared result.
     */
    public final TransactionResult rollBack() {
        doRollBack();
        return transactionResult;
    }

    /**
     * Any code other than "00" declines. Fields 38 and 33 are copied only if present, while 37 and
     * 11 always overwrite the values recorded before sending.
     */
    protected void processHostResponse(ISOMsg isoResponse) {
        String responseCode = IsoAdapter.getResponseDataFromIndex(isoResponse, 39);

        transactionResult.responseCode = responseCode;

        //check if this is a succesful transaction
        if (responseCode.equals("00")) {
            transactionResult.transactionStatus = "Approved";
        } else {
            transactionResult.transactionStatus = "Declined";
        }

        transactionResult.transactionStatusReason = Constants.getResponseMessageFromCode(responseCode);

        if (isoResponse.hasField(38))
            transactionResult.authID = isoResponse.getString(38);
        transactionResult.RRN = isoResponse.getString(37);
        transactionResult.STAN = isoResponse.getString(11);

        if (isoResponse.hasField(33))
            transactionResult.originalForwardingInstitutionCode = isoResponse.getString(33);


        if (isoResponse.hasField(55)) {
            getIssuerResponseFromDE55(isoResponse.getString(55));
        }

    }

    /**
     * Parses field 55 as a TLV list and copies the values of tags 91, 71 and 72 into the result. A
     * missing tag leaves its result field unchanged.
     */
    protected void getIssuerResponseFromDE55(String resp) {
        List<TLV> tlvList = TLVParser.parse(resp);
        TLVParser.printTLVList(tlvList, 2);
        TLV dataTLV = TLVParser.searchTLV(tlvList, "91");

        if (dataTLV != null) {
            transactionResult.issuerAuthData91 = dataTLV.value;
        }
        dataTLV = TLVParser.searchTLV(tlvList, "71");

        if (dataTLV != null) {
            transactionResult.issuerScript71 = dataTLV.value;
        }

        dataTLV = TLVParser.searchTLV(tlvList, "72");

        if (dataTLV != null) {
            transactionResult.issuerScript72 = dataTLV.value;
        }


    }

    /**
     * parse the balance response needed for balance enquiry
     */
    protected String parseBalanceResponse(ISOMsg isoResponse) {
        // Only the first 20 characters of field 54 are read: 0-1 account type, 2-3 amount type,
        // 4-6 currency, 7 sign and 9-19 amount, with character 8 skipped. For example,
        // "1002999C000000123456" gives account "10", type "02", currency "999", sign "C" and
        // amount 123456.
        String dataBlock = isoResponse.getString(54);
        // A null block, or one shorter than 20 characters, makes the method return an empty
        // string.
        if (dataBlock != null && dataBlock.length() >= 20) {
            // convert each token into appropriate unit which should be in DE54.
            String accountType = dataBlock.substring(0, 2);
            String amtType = dataBlock.substring(2, 4);
            String currencyCode = dataBlock.substring(4, 7);
            String amtSign = dataBlock.substring(7, 8);
            String amount = dataBlock.substring(9, 20);
            // construct object
            JSONObject responseObject = new JSONObject();
            // A JSONException is printed, and the partly filled object is still returned.
            try {
                responseObject.put("account balance", Utilities.parseLongIntoNairaKoboString(Long.parseLong(amount)));
                responseObject.put("account", IsoUtility.processPan(isoResponse.getString(2)));
                responseObject.put("account type", Utilities.parseIntAccountTypeToString(Integer.parseInt(accountType)));
                responseObject.put("currency code", currencyCode);
                responseObject.put("amount sign", amtSign);
                responseObject.put("amount type", amtType);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return responseObject.toString();
        }

        return "";

    }


    /**
     * IndexOutOfBoundsException and SocketTimeoutException both take the timeout path. That path
     * sends a reversal when it is allowed, otherwise it sets a Declined result with a fixed
     * reason.
     */
    protected void handleException(Exception e, boolean tryToRollBackOnTimeOut) {
        e.printStackTrace();
        if (e instanceof IndexOutOfBoundsException || e instanceof SocketTimeoutException) {
            //transaction timed out, so try to roll back the transaction, attempting to get a response
            if (tryToRollBackOnTimeOut) {
                doRollBack();
            } else {
                transactionResult.transactionStatusReason = "No response from server";
                transactionResult.transactionStatus = "Declined";
            }
        } else {
            // The reason prefers the cause's message, then the exception's own message, then
            // "Reason unknown". A RuntimeException from getDecryptedPinBlock therefore reports the
            // wrapped exception's message.
            String errorText = e.getCause() != null && e.getCause().getMessage() != null ? e.getCause().getMessage() : e.getMessage() != null ? e.getMessage() : "Reason unknown";
            transactionResult.transactionStatus = "Declined";
            transactionResult.transactionStatusReason = errorText;
        }
    }


    /**
     * Implementations return the shared transactionResult, filled by buildTransactionResultData,
     * processHostResponse or handleException.
     */
    public abstract TransactionResult processOnlineTransaction();

}
