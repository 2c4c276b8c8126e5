package com.quavirex.poslib.commons;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;

/**
 * 3DES decryption and the session-key message hash.
 */
public class TripleDES {

    /**
     * SHA-256 over the clear key's bytes followed by the message text, as lower-case hex (64
     * characters).
     */
    public static String generateHash256Value(String message, String keyHex) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(Utility.hexToByteArray(keyHex));
            digest.update(message.getBytes(StandardCharsets.UTF_8));
            return Utility.toHexString(digest.digest()).toLowerCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String threeDesDecrypt(String dataHex, String keyHex) {
        return Utility.toHexString(Utility.tripleDes(Cipher.DECRYPT_MODE, Utility.hexToByteArray(keyHex), Utility.hexToByteArray(dataHex)));
    }
}
