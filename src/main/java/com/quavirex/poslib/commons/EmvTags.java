package com.quavirex.poslib.commons;

import java.util.Arrays;
import java.util.List;

/**
 * The EMV tags that field 55 carries to the host.
 */
public class EmvTags {

    public static List<String> getNibssTags() {
        return Arrays.asList("9F26", "9F27", "9F10", "9F37", "9F36", "95", "9A", "9C", "9F02", "5F2A",
                "82", "9F1A", "9F03", "9F33", "9F34", "9F35", "9F1E", "84", "9F09", "9F41", "5F34");
    }
}
