package com.example.dragon.untis;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversions between the server's unix-second texts and the texts shown on screen.
 */
public class DateUtils {

    /**
     * Unix seconds as text, e.g. "1700000000", to "yyyy-MM-dd HH:mm" in local time.
     */
    public static String getStrTime(String seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(seconds) * 1000L));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in local time to epoch milliseconds; 0 when the text does not parse.
     */
    public static long getStringToDate(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static long getStringToDate2(String time) {
        return getStringToDate(time);
    }
}
