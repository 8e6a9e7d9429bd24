package com.amap.api.services.core;

/**
 * Stand-in for the AMap search SDK (not served by the registry): a point by latitude and
 * longitude.
 */
public class LatLonPoint {
    private double latitude;
    private double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
