/*
 * Turns server times in seconds into texts. createDateFormat builds a formatter from the account's
 * two settings, format applies it to a time, and formatDuration renders a span without any
 * formatter.
 */
package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date and time texts. Every time given to this class is in Unix seconds, as the server sends
 * them.
 */
public class TimeFormatter {

    /**
     * timeFormat is the account's "time_format": 0 shows 12-hour time with AM/PM, any other value
     * 24-hour time. dateFormat is its "date_format": 0 month/day/year, 1 day/month/year, any other
     * value year-month-day. Formats in the device's time zone.
     */
    public static SimpleDateFormat createDateFormat(int timeFormat, int dateFormat) {
        String date;
        if (dateFormat == 0) {
            date = "MM/dd/yyyy";
        } else if (dateFormat == 1) {
            date = "dd/MM/yyyy";
        } else {
            date = "yyyy-MM-dd";
        }
        // For example, timeFormat 0 with dateFormat 2 yields the pattern "yyyy-MM-dd hh:mm:ss a".
        String time = timeFormat == 0 ? "hh:mm:ss a" : "HH:mm:ss";
        // Locale.US keeps the digits and the AM/PM marker in English, whatever the device language
        // is.
        return new SimpleDateFormat(date + " " + time, Locale.US);
    }

    public static String format(long seconds, DateFormat format) {
        // DateFormat works in milliseconds, so the seconds are multiplied by 1000 and passed as a
        // boxed Number; for example, 90 becomes 90000.
        return format.format(seconds * 1000L);
    }

    /**
     * A span of seconds as days, hours, minutes (and seconds under one minute), e.g. "1d 2h 5min",
     * "3h 0min", "45s". A negative span gets a leading "-".
     */
    public static String formatDuration(long seconds) {
        String sign = seconds < 0 ? "-" : "";
        // Working on the magnitude keeps the divisions and remainders below non-negative, and the
        // sign is put back in front.
        long s = Math.abs(seconds);
        long days = s / 86400;
        // For example, 93900 gives 1 day, then 93900 % 86400 = 7500, which is 2 hours, and 7500 %
        // 3600 / 60 = 5 minutes, so the result is "1d 2h 5min".
        long hours = s % 86400 / 3600;
        long minutes = s % 3600 / 60;
        if (days > 0) {
            return sign + days + "d " + hours + "h " + minutes + "min";
        } else if (hours > 0) {
            return sign + hours + "h " + minutes + "min";
        } else if (minutes > 0) {
            return sign + minutes + "min";
        }
        // This is reached only for spans under one minute, so s is the whole span, and 0 gives
        // "0s".
        return sign + s + "s";
    }
}
