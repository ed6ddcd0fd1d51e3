/*
 * Holds server JSON values as plain strings, so numbers and unix-second times stay text until a
 * caller converts them. The three constructors fill different subsets of fields, so any getter may
 * return null depending on which one built the bean. time3, iscomment and drivers are not taken by
 * any constructor and can only be set afterwards through their setters, as OrderListFragment does
 * for each row it parses.
 */
package com.example.dragon.bean;

import org.json.JSONArray;

/**
 * An order row of the server's list, or one driver (with the order it offered for) of such a row.
 * Fields the server leaves out stay null.
 */
public class OrderBean {
    private String orders_id, worktime, name, mobile, address, fee, lng, lat, fare, driver_id, avatar, dname,
            dlng, dlat, status, stars, type, orderno, time4, addtime, ordertime, time2, phone, time3, iscomment;
    /**
     * The drivers that offered for this order; null when the server sends none.
     */
    private JSONArray drivers;

    /**
     * Every argument is stored as given, null included; time3, iscomment and drivers stay null
     * until their setters run.
     */
    public OrderBean(String orders_id, String worktime, String name, String mobile, String address, String fee,
                     String lng, String lat, String fare, String driver_id, String avatar, String dname,
                     String dlng, String dlat, String status, String stars, String type, String orderno,
                     String time4, String addtime, String ordertime, String time2, String phone) {
        this.orders_id = orders_id;
        this.worktime = worktime;
        this.name = name;
        this.mobile = mobile;
        this.address = address;
        this.fee = fee;
        this.lng = lng;
        this.lat = lat;
        this.fare = fare;
        this.driver_id = driver_id;
        this.avatar = avatar;
        this.dname = dname;
        this.dlng = dlng;
        this.dlat = dlat;
        this.status = status;
        this.stars = stars;
        this.type = type;
        this.orderno = orderno;
        this.time4 = time4;
        this.addtime = addtime;
        this.ordertime = ordertime;
        this.time2 = time2;
        this.phone = phone;
    }

    /**
     * A driver that offered for the order orders_id; lng and lat are the order's.
     */
    public OrderBean(String driver_id, String orders_id, String avatar, String dname, String dlng, String dlat,
                     String stars, String lng, String lat) {
        // Every field not named here stays null, status and type among them, so a driver entry
        // reports null for both.
        this.driver_id = driver_id;
        this.orders_id = orders_id;
        this.avatar = avatar;
        this.dname = dname;
        this.dlng = dlng;
        this.dlat = dlat;
        this.stars = stars;
        this.lng = lng;
        this.lat = lat;
    }

    /**
     * A driver shown under a cancelled order.
     */
    public OrderBean(String stars, String avatar, String dname) {
        // Only these three fields are set; orders_id, driver_id and both coordinate pairs stay
        // null.
        this.stars = stars;
        this.avatar = avatar;
        this.dname = dname;
    }

    public String getOrders_id() {
        return orders_id;
    }

    public String getWorktime() {
        return worktime;
    }

    public String getAddress() {
        return address;
    }

    public String getFee() {
        return fee;
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }

    public String getFare() {
        return fare;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDname() {
        return dname;
    }

    public String getDlng() {
        return dlng;
    }

    public String getDlat() {
        return dlat;
    }

    public String getStatus() {
        return status;
    }

    public String getStars() {
        return stars;
    }

    public String getType() {
        return type;
    }

    public String getOrderno() {
        return orderno;
    }

    public String getTime4() {
        return time4;
    }

    public String getOrdertime() {
        return ordertime;
    }

    public String getTime2() {
        return time2;
    }

    public String getPhone() {
        return phone;
    }

    public String getTime3() {
        return time3;
    }

    /**
     * time3 and iscomment only reach the bean through these setters, because no constructor takes
     * them.
     */
    public void setTime3(String time3) {
        this.time3 = time3;
    }

    public String getIscomment() {
        return iscomment;
    }

    public void setIscomment(String iscomment) {
        this.iscomment = iscomment;
    }

    public JSONArray getDrivers() {
        return drivers;
    }

    /**
     * The reference is stored as given, so later changes to the same array are seen through
     * getDrivers.
     */
    public void setDrivers(JSONArray drivers) {
        this.drivers = drivers;
    }
}
