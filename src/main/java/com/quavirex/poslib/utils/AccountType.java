package com.quavirex.poslib.utils;

/**
 * Card account types. The order is the ISO 8583 account code: ordinal() + "0" gives "00", "10",
 * "20" ..., so new entries go at the end only.
 */
public enum AccountType {
    DEFAULT_UNSPECIFIED,
    SAVINGS,
    CURRENT,
    CREDIT,
    UNIVERSAL_ACCOUNT,
    INVESTMENT_ACCOUNT
}
