package com.quavirex.payvice.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hex conversion and triple-DES (ECB, no padding) used for the user key that the server sends
 * encrypted.
 */
public class TripleDES {

    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02X", b & 0xff));
        return hex.toString();
    }

    /** Decrypts whole 8-byte blocks with a 16-byte (double length) or 24-byte key. */
    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        byte[] k = key;
        if (key.length == 16) {
            k = new byte[24];
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, 0, k, 16, 8);
        }
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
        return cipher.doFinal(data);
    }
}
