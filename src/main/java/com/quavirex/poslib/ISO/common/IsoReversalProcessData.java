/*
 * Immutable value object. The constructor sets every final field once and checks nothing, so any
 * null it is given comes back unchanged from the matching getter. The nested enum supplies the
 * reason codes.
 */
package com.quavirex.poslib.ISO.common;

/**
 * What a refund or reversal needs to know of the original transaction.
 */
public class IsoReversalProcessData {
    private final String originalAmount;
    private final String originalSequenceNumber;
    private final String originalTransmissionDateTime;
    private final String originalForwardingInstitutionCode;
    private final String reversalReferenceNumber;
    private final ReversalReasonCode reversalReasonCode;

    /**
     * Arguments come in the same order as the fields. The four original-transaction values and the
     * reference number are all Strings, so swapping two of them still compiles and goes unnoticed.
     */
    public IsoReversalProcessData(String originalAmount, String originalSequenceNumber, String originalTransmissionDateTime,
                                  String originalForwardingInstitutionCode, String reversalReferenceNumber,
                                  ReversalReasonCode reversalReasonCode) {
        this.originalAmount = originalAmount;
        this.originalSequenceNumber = originalSequenceNumber;
        this.originalTransmissionDateTime = originalTransmissionDateTime;
        this.originalForwardingInstitutionCode = originalForwardingInstitutionCode;
        this.reversalReferenceNumber = reversalReferenceNumber;
        this.reversalReasonCode = reversalReasonCode;
    }

    public String getOriginalAmount() {
        return originalAmount;
    }

    public String getOriginalSequenceNumber() {
        return originalSequenceNumber;
    }

    public String getOriginalTransmissionDateTime() {
        return originalTransmissionDateTime;
    }

    public String getOriginalForwardingInstitutionCode() {
        return originalForwardingInstitutionCode;
    }

    public String getReversalReferenceNumber() {
        return reversalReferenceNumber;
    }

    /**
     * Returns the enum constant, not its code; callers that need the code string use toString.
     */
    public ReversalReasonCode getReversalReasonCode() {
        return reversalReasonCode;
    }

    /**
     * Message reason codes (field 56); toString gives the code sent.
     */
    public enum ReversalReasonCode {
        CUSTOMER_CANCELLATION("4000"),
        UNSPECIFIED("4001"),
        SUSPECTED_MALFUNCTION("4002"),
        TIMEOUT_AWAITING_RESPONSE("4021");

        private final String code;

        ReversalReasonCode(String code) {
            this.code = code;
        }

        /**
         * Overridden so string concatenation and String.valueOf yield the code, e.g.
         * TIMEOUT_AWAITING_RESPONSE becomes "4021". name() still gives the constant name.
         */
        @Override
        public String toString() {
            return code;
        }
    }
}
