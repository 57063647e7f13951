/*
 * Turns a server timestamp into text with a caller-given pattern, returning "" for a null time.
 */
package com.alneren.android.pynoo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers for the server's times.
 */
public class DateUtil {

    /**
     * A server time in the given pattern. The server sends unix seconds; a value too large to be
     * seconds is taken as milliseconds.
     */
    public static String getTimeString(Long time, String pattern) {
        if (time == null) {
            return "";
        }
        // Cut-off of 10^11: 1500000000 (seconds) becomes 1500000000000 ms, while 1500000000000 is
        // kept as milliseconds.
        long millis = time < 100000000000L ? time * 1000 : time;
        // SimpleDateFormat uses the device's default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
