/*
 * Adds the original transaction's data to TransactionData. The constructor passes the first four
 * arguments to the superclass and keeps the IsoReversalProcessData, and each getter here delegates
 * to it.
 */
package com.quavirex.poslib.ISO.common;

import com.quavirex.poslib.commons.emv.EmvCard;
import com.quavirex.poslib.host.entities.ConfigData;
import com.quavirex.poslib.host.entities.KeyHolder;
import com.quavirex.poslib.utils.InputData;
import com.quavirex.poslib.utils.TransactionData;

/**
 * Transaction data of a refund or reversal, with the original transaction's data.
 */
public class IsoReversalTransactionData extends TransactionData {
    private final IsoReversalProcessData reversalProcessData;

    public IsoReversalTransactionData(InputData inputData, EmvCard emvCard, ConfigData configData, KeyHolder keyHolder,
                                      IsoReversalProcessData reversalProcessData) {
        super(inputData, emvCard, configData, keyHolder);
        // Not checked for null; if it is null, every getter here throws NullPointerException.
        this.reversalProcessData = reversalProcessData;
    }

    public String getOriginalAmount() {
        return reversalProcessData.getOriginalAmount();
    }

    public String getOriginalSequenceNumber() {
        return reversalProcessData.getOriginalSequenceNumber();
    }

    public String getOriginalForwardingInstitutionCode() {
        return reversalProcessData.getOriginalForwardingInstitutionCode();
    }

    /**
     * Returns the original transaction's transmission date and time, as stored in the process
     * data.
     */
    public String getIsoTransmissionDateTime() {
        return reversalProcessData.getOriginalTransmissionDateTime();
    }

    public String getReversalReferenceNumber() {
        return reversalProcessData.getReversalReferenceNumber();
    }

    /**
     * Turns the enum into its code, e.g. CUSTOMER_CANCELLATION gives "4000". A null reason code
     * throws NullPointerException.
     */
    public String getReversalReasonCode() {
        return reversalProcessData.getReversalReasonCode().toString();
    }
}
