/*
 * Immutable holder for what a reversal needs about the transaction it undoes: its sequence number,
 * its type and a date-time kept as a long. The String constructor converts the type name through
 * Transaction.getTransactionTypeFromString, then delegates to the typed constructor.
 */
package com.quavirex.poslib.TAMS;

import com.quavirex.poslib.TAMS.tams.Transaction;
import com.quavirex.poslib.host.Host;

public class TamsReversalProcessData {

    private int originalSequenceNumber;
    private Host.TransactionType originalTransactionType;
    private long longDateTime;

    public TamsReversalProcessData(int originalSequenceNumber, Host.TransactionType originalTransactionType, long longDateTime) {
        this.originalSequenceNumber = originalSequenceNumber;
        this.originalTransactionType = originalTransactionType;
        this.longDateTime = longDateTime;
    }

    public TamsReversalProcessData(int originalSequenceNumber, String originalTransactionType, long longDateTime) {
        this(originalSequenceNumber, Transaction.getTransactionTypeFromString(originalTransactionType), longDateTime);
    }

    public int getOriginalSequenceNumber() {
        return originalSequenceNumber;
    }

    public Host.TransactionType getOriginalTransactionType() {
        return originalTransactionType;
    }

    public long getLongDateTime() {
        return longDateTime;
    }
}
