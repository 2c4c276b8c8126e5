/*
 * Holds an amount, an additional amount and an account type. The constructors accept the account
 * type as an enum, a name or a numeric code, and convert the last two through Utilities.
 */
package com.quavirex.poslib.utils;

public class InputData {

    private long amount;
    private long additionalAmount;
    private AccountType accountType;

    public InputData(long amount, long additionalAmount, AccountType accountType) {
        this.amount = amount;
        this.additionalAmount = additionalAmount;
        this.accountType = accountType;
    }

    /**
     * Names are matched case-insensitively, for example "Saving" gives SAVINGS. An unknown name
     * throws IllegalArgumentException, and a null name throws NullPointerException.
     */
    public InputData(long amount, long additionalAmount, String accountType) {
        this(amount, additionalAmount, Utilities.parseStringAccountType(accountType));
    }

    /**
     * Accepts codes 0 to 5 and 10 to 50 in steps of ten. Any other code throws
     * IllegalArgumentException.
     */
    public InputData(long amount, long additionalAmount, int accountType) {
        this(amount, additionalAmount, Utilities.parseIntAccountType(accountType));
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getAdditionalAmount() {
        return additionalAmount;
    }

    public void setAdditionalAmount(long additionalAmount) {
        this.additionalAmount = additionalAmount;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }
}
