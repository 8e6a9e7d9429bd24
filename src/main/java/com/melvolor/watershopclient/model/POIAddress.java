/*
 * An immutable place from a location search: coordinates, title, text, and district, city and
 * province. It is Serializable so it can be passed in an intent.
 */
package com.melvolor.watershopclient.model;

import java.io.Serializable;

/**
 * 地点搜索的结果（高德 POI）
 */
public class POIAddress implements Serializable {

    private double longitude;
    private double latitude;
    private String title;
    private String text;
    private String district;
    private String city;
    private String province;

    /**
     * Longitude comes before latitude; both are doubles, so swapping them compiles and silently
     * stores wrong coordinates.
     */
    public POIAddress(double longitude, double latitude, String title, String text, String district, String city, String province) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.title = title;
        this.text = text;
        this.district = district;
        this.city = city;
        this.province = province;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getDistrict() {
        return district;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }
}
