package com.quavirex.poslib.ISO.POSVAS;

import com.quavirex.poslib.commons.TripleDES;
import com.quavirex.poslib.commons.Utility;

/**
 * POSVAS key handling. The host sends the master key under the platform's component key (one for
 * the test platform, one for live); session and PIN keys come under the clear master key. The card
 * reader's PIN encryption key is wrapped under the transport key.
 */
public class PosvasKeyProcessor {
    private static final String TEST_COMPONENT_KEY = "3D6B91C4E5A70F2817C4D9E23A5B60F1";
    private static final String LIVE_COMPONENT_KEY = "8E1F4A27C09B35D6E4F2A1976B8C0D53";
    /** The key the card reader wraps its PIN encryption key under. */
    public static final String TRANSPORT_KEY = "5C2E8A9B1D4F6037A8E5C1B29D7F4063";

    public static String getMasterKey(String encryptedMasterKey, boolean isTestPlatform) {
        return TripleDES.threeDesDecrypt(encryptedMasterKey, isTestPlatform ? TEST_COMPONENT_KEY : LIVE_COMPONENT_KEY);
    }

    public static String decryptKey(String encryptedKey, String clearMasterKey) {
        return TripleDES.threeDesDecrypt(encryptedKey, clearMasterKey);
    }

    public static String decryptWithTransportKey(String wrappedKey) {
        return TripleDES.threeDesDecrypt(wrappedKey, TRANSPORT_KEY);
    }

    /**
     * Key check value: the first six hex digits of zeros encrypted under the key.
     */
    public static String getCheckValue(String clearKey) {
        return Utility.tripleDesEncrypt(clearKey, "0000000000000000").substring(0, 6);
    }
}
