package com.example.dragon.untis;

/**
 * Distances from the customer's last located point, which OrderFragment's location listener keeps here.
 */
public class Zuobiao {
    public static double lat, lng;

    /**
     * Great-circle distance from the customer to the point lat, lng (degrees as text), e.g. "2.3km".
     */
    public static String zhuanhuan(String lat, String lng) {
        double la1 = Math.toRadians(Zuobiao.lat), la2 = Math.toRadians(Double.parseDouble(lat));
        double dla = la2 - la1, dlo = Math.toRadians(Double.parseDouble(lng) - Zuobiao.lng);
        double a = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
        return String.format("%.1fkm", 6371.0 * 2 * Math.asin(Math.sqrt(a)));
    }
}
