package com.quavirex.poslib.ISO.GTMS;

import com.quavirex.poslib.commons.TripleDES;

/**
 * GTMS key handling: the GTMS platforms' component keys unwrap the master key; session and PIN
 * keys come under the clear master key, and network messages are hashed with the session key.
 */
public class GtmsKeyProcessor {
    private static final String TEST_COMPONENT_KEY = "A1C3E5072B4D6F8091B3D5F7193B5D7F";
    private static final String LIVE_COMPONENT_KEY = "F7E6D5C4B3A2918070615243342516A7";

    public static String getMasterKey(String encryptedMasterKey, boolean isTestPlatform) {
        return TripleDES.threeDesDecrypt(encryptedMasterKey, isTestPlatform ? TEST_COMPONENT_KEY : LIVE_COMPONENT_KEY);
    }

    public static String decryptKey(String encryptedKey, String clearMasterKey) {
        return TripleDES.threeDesDecrypt(encryptedKey, clearMasterKey);
    }

    public static String hashMessage(String message, String clearSessionKey) {
        return TripleDES.generateHash256Value(message, clearSessionKey).toUpperCase();
    }
}
