/*
 * Builds and parses length-prefixed fields, pads strings, masks and normalizes card numbers, and
 * derives a KeyCrypto from the first 16 bytes of a SHA-512 digest. turnToLV pads its length with
 * pad, and decodeLV with a prefix size of 3 reads it back. All members are static and share no
 * state.
 */
package com.quavirex.payvicegamesdk.utils;

import com.quavirex.payvice.securestorage.KeyCrypto;

import java.security.MessageDigest;
import java.util.Arrays;

public class CardUtils {

    private static final String ALGORITHM = "RC4";

    // Key material is the first 16 bytes of the SHA-512 hash of the secret
    public static final KeyCrypto getKeyCrypto(String secretKey) throws Exception{
        return new KeyCrypto(Arrays.copyOf(hash512(secretKey), 16), ALGORITHM, ALGORITHM);
    }

    // Prefixes the value with its length as a zero-padded 3-digit field
    public static String turnToLV(String val) {
        if (val == null) {
            throw new java.lang.IllegalArgumentException("input cannot be null");
        }

        String len = val.length() + "";
        // For "hello" the length "5" becomes "005", giving "005hello"; lengths above 999 keep
        // every digit, so the prefix grows past 3 characters.
        len = pad(len, 3, '0', true);
        return len + val;
    }

    public static final String pad(String input, int len, String padWith, boolean prepend) {
        if (input == null) {
            throw new IllegalArgumentException("input cannot be null");
        }

        // Input already long enough is returned untrimmed.
        if (input.length() >= len) {
            return input;
        }

        String pre = "";

        int tgt = len - input.length();
        for (int i = 0; i < tgt; i++) {
            pre += padWith;
        }

        return prepend ? (pre + input.trim()) : (input.trim() + pre);
    }

    public static final String pad(String input, int len, char c, boolean prepend) {
        return pad(input, len, String.valueOf(c), prepend);
    }

    // Reads a value whose length is given by the first lvSize characters
    public static final String decodeLV(String input, int lvSize){
        if (input == null){
            throw new IllegalArgumentException("input cannot be null");
        }

        // decodeLV("005hello", 3) parses "005" as 5 and returns substring(3, 8), "hello"; a
        // non-numeric prefix throws NumberFormatException.
        return input.substring(lvSize, lvSize + Integer.parseInt(input.substring(0, lvSize)));
    }

    public static byte[] hash512(String text) {
        MessageDigest md;

        try {
            md = MessageDigest.getInstance("SHA-512");
            byte[] digest = md.digest(text.getBytes("UTF-8"));

            return digest;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Keeps the first six and last four digits and masks the rest with '*'
    public static String processPan(String maskedPan) {
        String firstSix = maskedPan.substring(0, 6);
        String lastFour = maskedPan.substring(maskedPan.length() - 4, maskedPan.length());

        // A 16-digit number gives a count of 6, so "1234567890123456" becomes "123456******3456";
        // with a count of 1 or less pad returns the single "*".
        return firstSix + pad("*", maskedPan.length() - firstSix.length() - lastFour.length(), '*', true) + lastFour;
    }

    public static String normalizeCardNumber(String cardNumber) {
        // Runs of whitespace and every hyphen are removed, so "4111 1111-1111" becomes
        // "411111111111".
        return cardNumber == null ? null : cardNumber.trim().replaceAll("\\s+|-","");
    }
}
