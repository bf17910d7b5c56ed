/*
 * Turns the account server's time text into epoch milliseconds.
 */
package com.lansavel.gamesdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTime {
    /**
     * The account server's time format, as in "2026-12-16 23:45:02.123".
     */
    public static final String FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    public static long getLongTime(String time) throws ParseException {
        // A new formatter on each call, as SimpleDateFormat is not thread-safe; the text is read
        // in the default time zone, and unparsable text throws ParseException.
        return new SimpleDateFormat(FORMAT, Locale.US).parse(time).getTime();
    }
}
