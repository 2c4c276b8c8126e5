package com.quavirex.poslib.ISO.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The clock strings of one message, all taken from the moment the manager was made. The STAN
 * and RRN come from these strings, so two managers never get the same second.
 */
public class IsoTimeManager {
    private static long lastSecond;
    private final Date now;

    public IsoTimeManager() {
        synchronized (IsoTimeManager.class) {
            lastSecond = Math.max(System.currentTimeMillis() / 1000, lastSecond + 1);
            now = new Date(lastSecond * 1000);
        }
    }

    /** MMddHHmmss, field 7. */
    public String getLongDate() {
        return format("MMddHHmmss");
    }

    /** HHmmss, field 12. */
    public String getTime() {
        return format("HHmmss");
    }

    /** MMdd, field 13. */
    public String getShortDate() {
        return format("MMdd");
    }

    private String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(now);
    }
}
