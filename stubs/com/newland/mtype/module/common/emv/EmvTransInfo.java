// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype.module.common.emv;

import com.newland.mtype.tlv.TLVPackage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

public class EmvTransInfo {
    private final byte[] track2;
    private final String cardholderName;
    private final TLVPackage externalPackage;
    private final Callable<byte[]> onlinePin;
    private byte[] pin;

    public EmvTransInfo(byte[] track2, String cardholderName, TLVPackage externalPackage, Callable<byte[]> onlinePin) {
        this.track2 = track2;
        this.cardholderName = cardholderName;
        this.externalPackage = externalPackage;
        this.onlinePin = onlinePin;
    }

    public byte[] getTrack_2_eqv_data() {
        return track2;
    }

    public String getTransactionDate() {
        return new SimpleDateFormat("yyMMdd").format(new Date());
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public String getIssuerCountryCode() {
        return "0566";
    }

    /** The PIN block the reader's PIN pad produced (taken on first read). */
    public synchronized byte[] getOnLinePin() {
        try {
            if (pin == null) pin = onlinePin.call();
        } catch (Exception e) {
            return null;
        }
        return pin;
    }

    public TLVPackage getExternalPackage() {
        return externalPackage;
    }
}
