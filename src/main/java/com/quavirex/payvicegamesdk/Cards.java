/*
 * Holds one card's number, expiry month and year, CVV, holder name and PIN as passed to the
 * constructor, with the expiry kept as two separate numbers.
 */
package com.quavirex.payvicegamesdk;

/** A bank card as the online card storage reads it back (CardUtilsForOnlineStorage.getCardData). */
public class Cards {
    private String pan;
    private int expiryMonth;
    private int expiryYear;
    private String cvv;
    private String cardHolder;
    private String pin;

    public Cards(String pan, int expiryMonth, int expiryYear, String cvv, String cardHolder, String pin) {
        this.pan = pan;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvv = cvv;
        this.cardHolder = cardHolder;
        this.pin = pin;
    }

    public String getPan() {
        return pan;
    }

    public int getExpiryMonth() {
        return expiryMonth;
    }

    public int getExpiryYear() {
        return expiryYear;
    }

    public String getCvv() {
        return cvv;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    /**
     * The holder name is the only field that can change after construction.
     */
    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }
}
