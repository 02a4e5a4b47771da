package com.lenovo.weather.utlis;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    private DateUtil() {
    }

    /**
     * Now in epoch seconds, the unit of the AlarmTask nextTime column.
     */
    public static long getCurrentEpochDate() {
        // Integer division drops the milliseconds, e.g. 1,700,000,000,999 ms gives 1,700,000,000
        // s.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Parses a local date with the given pattern into epoch milliseconds; 0 when it does not
     * parse.
     */
    public static long getEpochDateFromStr(String date, String pattern) {
        try {
            // A new SimpleDateFormat is built per call because instances are not thread-safe. It
            // uses the default time zone and locale.
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (ParseException e) {
            Logging.e("DateUtil getEpochDateFromStr() " + date, e);
            // 0 is also the epoch itself, so callers cannot tell a failed parse from that instant.
            return 0;
        }
    }

    /**
     * Now as local "yyyy-MM-dd HH:mm:ss"; substring(14) is the "mm:ss" part.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
