/*
 * A read-only holder: there are no setters, and coordinates stay decimal text. MapActivity builds
 * one from each location fix and joins street and street number for display.
 */
package com.example.dragon.bean;

/**
 * One located address: street, street number and its coordinates.
 */
public class AdressBean {
    private String street, streetNum, lat, lng;

    public AdressBean(String street, String streetNum, String lat, String lng) {
        this.street = street;
        this.streetNum = streetNum;
        this.lat = lat;
        this.lng = lng;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
