package com.quavirex.poslib.commons.emv;

/**
 * The kind of EMV transaction the card reader runs.
 */
public enum EmvTransactionType {
    EMV_PURCHASE,
    EMV_BALANCE,
    EMV_REFUND,
    EMV_CASHBACK
}
