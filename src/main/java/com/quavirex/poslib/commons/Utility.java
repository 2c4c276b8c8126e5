package com.quavirex.poslib.commons;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hex, padding and key helpers shared by the hosts.
 */
public class Utility {

    /**
     * Pads on the left with padChar up to length; a longer value is returned as it is.
     */
    public static String padLeft(String data, int length, char padChar) {
        StringBuilder builder = new StringBuilder();
        for (int i = data.length(); i < length; i++) builder.append(padChar);
        return builder.append(data).toString();
    }

    /**
     * Encrypts the hex data under the hex double- or triple-length key (3DES, ECB, no padding).
     */
    public static String tripleDesEncrypt(String keyHex, String dataHex) {
        return toHexString(tripleDes(Cipher.ENCRYPT_MODE, hexToByteArray(keyHex), hexToByteArray(dataHex)));
    }

    static byte[] tripleDes(int mode, byte[] key, byte[] data) {
        try {
            byte[] key24 = new byte[24];
            System.arraycopy(key, 0, key24, 0, 16);
            System.arraycopy(key, key.length >= 24 ? 16 : 0, key24, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key24, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Masks a PAN (or the PAN part of track-2 data) to its first six and last four digits.
     */
    public static String processPan(String panOrTrack) {
        String pan = panOrTrack.split("[D=d]")[0];
        if (pan.length() <= 10) return pan;
        StringBuilder masked = new StringBuilder(pan.substring(0, 6));
        for (int i = 10; i < pan.length(); i++) masked.append('*');
        return masked.append(pan.substring(pan.length() - 4)).toString();
    }

    /**
     * XOR of two hex strings of the same length.
     */
    public static String xorHexString(String a, String b) {
        byte[] x = hexToByteArray(a), y = hexToByteArray(b);
        byte[] out = new byte[Math.min(x.length, y.length)];
        for (int i = 0; i < out.length; i++) out[i] = (byte) (x[i] ^ y[i]);
        return toHexString(out);
    }

    public static byte[] hexToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) builder.append(String.format("%02X", b & 0xff));
        return builder.toString();
    }
}
