/*
 * Gathers one request's values from TransactionData (amounts and account type from the input data,
 * track-2, ICC data and holder name from the EMV card, batch from the config data) and turns them
 * into '&'-joined name=value pairs in buildTransactionString, in a fixed order, dropping null or
 * empty values. Built with TamsReversalTransactionData, the request takes origseq, revtype and its
 * time from that data. Otherwise origseq stays empty and is left out, and time is the moment of
 * construction. The setters change seq, type, original seq and reversal type, and only values set
 * before buildTransactionString reach the request.
 */
package com.quavirex.poslib.TAMS.tams;

import com.quavirex.poslib.TAMS.TamsReversalTransactionData;
import com.quavirex.poslib.host.Host;
import com.quavirex.poslib.utils.TransactionData;

/**
 * One TAMS EFT request. buildTransactionString gives it as form data; every value is non-empty,
 * since the request signature is made over the values.
 */
public class Transaction {
    /**
     * Held as text because setSequenceNumber takes a string and the value goes into the request as
     * it is; the constructor converts the int once.
     */
    private String sequenceNumber;
    /**
     * Starts empty so add leaves origseq out, unless reversal data or setOriginalSequenceNumber
     * fills it.
     */
    private String originalSequenceNumber = "";
    private Host.TransactionType transactionType;
    /**
     * Null unless this is a reversal; buildTransactionString writes revtype only when it is set.
     */
    private Host.TransactionType reversalTransactionType;
    private final TransactionData transactionData;
    private final long time;

    public Transaction(int sequenceNumber, Host.TransactionType transactionType, TransactionData transactionData) {
        this.sequenceNumber = String.valueOf(sequenceNumber);
        this.transactionType = transactionType;
        this.transactionData = transactionData;
        // Defaults to now; reversal data replaces it, so the final field is assigned once after
        // the branch.
        long time = System.currentTimeMillis();
        if (transactionData instanceof TamsReversalTransactionData) {
            TamsReversalTransactionData reversalData = (TamsReversalTransactionData) transactionData;
            originalSequenceNumber = reversalData.getOriginalSequenceNumber();
            reversalTransactionType = reversalData.getReversalTransactionType();
            time = reversalData.getReversalTransactionTime();
        }
        this.time = time;
    }

    /**
     * The type named (any case), or NONE.
     */
    public static Host.TransactionType getTransactionTypeFromString(String name) {
        try {
            // Trimmed and upper-cased, so " purchase_with_cash_back " gives
            // PURCHASE_WITH_CASH_BACK; a null name (NullPointerException) and an unknown one
            // (IllegalArgumentException) both end in the catch.
            return Host.TransactionType.valueOf(name.trim().toUpperCase());
        } catch (RuntimeException e) {
            return Host.TransactionType.NONE;
        }
    }

    /**
     * amount, cashback and time are always written, since String.valueOf of a long is never empty;
     * the card fields and origseq drop out when null or empty.
     */
    public String buildTransactionString() {
        StringBuilder builder = new StringBuilder();
        add(builder, "type", transactionType.name());
        add(builder, "seq", sequenceNumber);
        add(builder, "batchno", getBatchNumber());
        add(builder, "amount", String.valueOf(getAmount()));
        add(builder, "cashback", String.valueOf(getCashBackAmount()));
        add(builder, "account", getAccountType());
        add(builder, "track2", getTrackData());
        add(builder, "icc", transactionData.getEmvCard().getIccData());
        add(builder, "name", getCardHolderName());
        add(builder, "origseq", originalSequenceNumber);
        if (reversalTransactionType != null) add(builder, "revtype", reversalTransactionType.name());
        add(builder, "time", String.valueOf(time));
        return builder.toString();
    }

    private static void add(StringBuilder builder, String name, String value) {
        // The '&' goes only between pairs, so the first pair written has no separator in front,
        // wherever it falls in the field order.
        if (value == null || value.isEmpty()) return;
        if (builder.length() > 0) builder.append('&');
        builder.append(name).append('=').append(TerminalOperations.encode(value));
    }

    public String getCardHolderName() {
        return transactionData.getEmvCard().getCardHolderName();
    }

    public String getTrackData() {
        // Removes every F or f, the track-2 padding, so "...D2512F" becomes "...D2512".
        return transactionData.getEmvCard().getTrack2Data().replace("F", "").replace("f", "");
    }

    public String getMerchantID() {
        return transactionData.getConfigData().getConfigData("03015").toString();
    }

    /**
     * The batch that the last end-of-day left open (stored with the parameters), or "1".
     */
    public String getBatchNumber() {
        String batch = transactionData.getConfigData().getConfigData("").toString();
        return batch.isEmpty() ? "1" : batch;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(String sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * The ISO account code ("00", "10", "20" ...).
     */
    public String getAccountType() {
        // The enum's ordinal followed by "0": the first constant gives "00" and the third gives
        // "20", so the order of the enum's constants must follow the codes.
        return transactionData.getInputData().getAccountType().ordinal() + "0";
    }

    public String getOriginalSequenceNumber() {
        return originalSequenceNumber;
    }

    /**
     * Makes the current request the one to reverse.
     */
    public void setOriginalSequenceNumber() {
        // Copies whatever sequenceNumber holds now, so call it before setSequenceNumber gives the
        // reversal its own number.
        originalSequenceNumber = sequenceNumber;
    }

    public long getCashBackAmount() {
        // Cash back counts when the request's own type or, for a reversal, the type being reversed
        // is PURCHASE_WITH_CASH_BACK; otherwise it is 0, and it still goes out as cashback=0.
        return transactionType == Host.TransactionType.PURCHASE_WITH_CASH_BACK
                || reversalTransactionType == Host.TransactionType.PURCHASE_WITH_CASH_BACK
                ? transactionData.getInputData().getAdditionalAmount() : 0;
    }

    public long getTipAmount() {
        return 0;
    }

    public long getAmount() {
        return transactionData.getInputData().getAmount();
    }

    public long getTime() {
        return time;
    }

    public Host.TransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(Host.TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public void setReversalTransactionType(Host.TransactionType reversalTransactionType) {
        this.reversalTransactionType = reversalTransactionType;
    }
}
