/*
 * A shop name with its latitude and longitude; both coordinates are doubles and read 0.0 when no
 * value was set.
 */
package com.melvolor.watershopclient.model;

/**
 * 店铺（下单页地图标记）
 */
public class ShopInfo {

    private String Name;
    private double Latitude;
    private double Longitude;

    public String getName() {
        return Name;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }
}
