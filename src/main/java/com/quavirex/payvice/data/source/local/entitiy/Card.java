package com.quavirex.payvice.data.source.local.entitiy;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/** A bank card the agent linked (table "Card"); pin is typed for one payment and never stored. */
@Entity
public class Card implements Serializable {
    @ColumnInfo(name = "card_holder")
    public String cardHolder;

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "card_pan")
    public String PAN = "";

    @ColumnInfo(name = "card_expiry_month")
    public String expiryMonth;

    @ColumnInfo(name = "card_expiry_year")
    public String expiryYear;

    @ColumnInfo(name = "card_verification_code")
    public String CVV;

    @Ignore
    public String pin;

    public String getPan() {
        return PAN;
    }

    public String getCvv() {
        return CVV;
    }

    /** The PAN with all but its first six and last four digits hidden. */
    public String getMaskedPan() {
        if (PAN == null || PAN.length() < 10) return PAN;
        StringBuilder masked = new StringBuilder(PAN.substring(0, 6));
        for (int i = 10; i < PAN.length(); i++) masked.append('*');
        return masked.append(PAN.substring(PAN.length() - 4)).toString();
    }
}
