// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype.util;

public class ISOUtils {
    public static byte[] hex2byte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    /** Packs hex digits two to a byte; an odd count is padded with a nibble of 0 on the left or the right. */
    public static byte[] str2bcd(String s, boolean padLeft) {
        if (s.length() % 2 != 0) s = padLeft ? "0" + s : s + "0";
        return hex2byte(s);
    }

    public static String hexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) builder.append(String.format("%02X", b & 0xff));
        return builder.toString();
    }
}
