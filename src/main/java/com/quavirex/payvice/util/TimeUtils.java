/*
 * Turns epoch-millisecond timestamps into text, either in Date's default form or as hour and
 * minute in the default time zone.
 */
package com.quavirex.payvice.util;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    public static String convertLongToString(long time) {
        Date date = new Date(time);
        return date.toString();
    }

    public static String convertLongToTime(long time) {
        Date date = new Date(time);
        // "H" is an unpadded 0-23 hour, so the result looks like 9:05, not 09:05.
        Format format = new SimpleDateFormat("H:mm");
        return format.format(date);
    }

}
