/*
 * Room entity for one VAS terminal record keyed by tid, holding merchant identity, session and PIN
 * keys, and currency, country and merchant category codes. It is immutable after construction, and
 * VasTerminalDataDao_Impl rebuilds it from a cursor through its single constructor.
 */
package com.quavirex.poslib.host.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity
public class VasTerminalData implements Serializable {

    /**
     * Primary key marked non-null; the DAO's delete and update match rows on this value.
     */
    @PrimaryKey @NonNull
    private String tid;
    private String mid;
    private String merchantName;
    private String sessionKey;
    private String pinKey;
    private String currencyCode;
    private String countryCode;
    private String mcc;

    /**
     * This is the only constructor, so Room passes the columns to it by parameter name. Every
     * field except tid may be null.
     */
    public VasTerminalData(@NonNull String tid, String mid, String merchantName,
                           String sessionKey, String pinKey, String currencyCode, String countryCode, String mcc){
        this.tid = tid;
        this.mid = mid;
        this.merchantName = merchantName;
        this.sessionKey = sessionKey;
        this.pinKey = pinKey;
        this.currencyCode = currencyCode;
        this.countryCode = countryCode;
        this.mcc = mcc;
    }

    public String getTid() {
        return tid;
    }

    public String getMid() {
        return mid;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getPinKey() {
        return pinKey;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getMcc() {
        return mcc;
    }
}
