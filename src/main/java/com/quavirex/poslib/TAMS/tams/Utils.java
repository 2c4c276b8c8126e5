package com.quavirex.poslib.TAMS.tams;

import com.quavirex.poslib.commons.TripleDES;

/**
 * The TAMS request signature.
 */
public class Utils {

    /**
     * SHA-256 over the hex key's bytes followed by the message, as hex.
     */
    public static String hashIt(String msg, String key) {
        return TripleDES.generateHash256Value(msg, key);
    }
}
