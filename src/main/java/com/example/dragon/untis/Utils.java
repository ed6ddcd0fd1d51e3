package com.example.dragon.untis;

/**
 * Time spans used for charges and countdowns.
 */
public class Utils {

    /**
     * Hours from start to end, both unix seconds as text.
     */
    public static double getoverTIme(String end, String start) {
        return (Long.parseLong(end) - Long.parseLong(start)) / 3600.0;
    }

    /**
     * Seconds from the order time (unix seconds) to now (epoch milliseconds).
     */
    public static long jishi(long nowMillis, long orderSeconds) {
        return nowMillis / 1000 - orderSeconds;
    }
}
