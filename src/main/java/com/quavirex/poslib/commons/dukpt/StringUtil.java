/*
 * Passes byte-to-hex conversion to Utility.toHexString, which gives two upper-case digits per
 * byte.
 */
package com.quavirex.poslib.commons.dukpt;

import com.quavirex.poslib.commons.Utility;

public class StringUtil {

    public static String toHexString(byte[] bytes) {
        return Utility.toHexString(bytes);
    }
}
