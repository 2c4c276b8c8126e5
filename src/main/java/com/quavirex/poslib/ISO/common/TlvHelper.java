package com.quavirex.poslib.ISO.common;

/**
 * Reads track-2 equivalent data: PAN, then the separator (D or =), expiry YYMM and service code.
 */
public class TlvHelper {

    public static String getPan(String track2) {
        return track2.split("[D=d]")[0];
    }

    public static String getExpiryDate(String track2) {
        return afterSeparator(track2).substring(0, 4);
    }

    public static String getServiceCode(String track2) {
        return afterSeparator(track2).substring(4, 7);
    }

    /** The card's issuer identification number (first six PAN digits). */
    public static String getAcquiringInstitutionIdCode(String track2) {
        return getPan(track2).substring(0, 6);
    }

    private static String afterSeparator(String track2) {
        return track2.split("[D=d]", 2)[1];
    }
}
