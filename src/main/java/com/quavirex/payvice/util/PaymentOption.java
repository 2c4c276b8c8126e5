/*
 * Lists payment sources, with a nested Mode naming the kind of transaction.
 */
package com.quavirex.payvice.util;

/**
 * Payment option selection
 */

public enum PaymentOption {
    WALLET,
    DEBIT_CARD,
    LINKED_CARD,
    BANK_ACCOUNT;

    public enum Mode {
        PAY, FUND, REPEAT, RENEW
    }
}
