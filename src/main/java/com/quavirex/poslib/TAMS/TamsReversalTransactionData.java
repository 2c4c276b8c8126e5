/*
 * A TransactionData that also carries the original sequence number, type and time of the
 * transaction being reversed, each copied once from a TamsReversalProcessData at construction.
 */
package com.quavirex.poslib.TAMS;

import com.quavirex.poslib.commons.emv.EmvCard;
import com.quavirex.poslib.host.Host;
import com.quavirex.poslib.host.entities.ConfigData;
import com.quavirex.poslib.host.entities.KeyHolder;
import com.quavirex.poslib.utils.InputData;
import com.quavirex.poslib.utils.TransactionData;

public class TamsReversalTransactionData extends TransactionData {

    private String originalSequenceNumber = "";
    private Host.TransactionType reversalTransactionType;
    private long reversalTransactionTime;

    /**
     * reversalProcessData is dereferenced right away, so it must not be null.
     */
    public TamsReversalTransactionData(InputData inputData, EmvCard emvCard, ConfigData configData, KeyHolder keyHolder, TamsReversalProcessData reversalProcessData) {
        super(inputData, emvCard, configData, keyHolder);
        // Turned into text by concatenation, so an original sequence number of 42 is stored as
        // "42". The empty default is always overwritten here.
        this.originalSequenceNumber = reversalProcessData.getOriginalSequenceNumber() + "";
        this.reversalTransactionType = reversalProcessData.getOriginalTransactionType();
        this.reversalTransactionTime = reversalProcessData.getLongDateTime();
    }

    public String getOriginalSequenceNumber() {
        return originalSequenceNumber;
    }

    public Host.TransactionType getReversalTransactionType() {
        return reversalTransactionType;
    }

    public long getReversalTransactionTime() {
        return reversalTransactionTime;
    }
}
