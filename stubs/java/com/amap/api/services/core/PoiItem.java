package com.amap.api.services.core;

/**
 * Stand-in for the AMap search SDK (not served by the registry): one place found by PoiSearch,
 * with its name (title), street address (snippet), district (adName), city and province.
 */
public class PoiItem {
    private LatLonPoint latLonPoint;
    private String title;
    private String snippet;
    private String adName;
    private String cityName;
    private String provinceName;

    public PoiItem(LatLonPoint latLonPoint, String title, String snippet, String adName, String cityName, String provinceName) {
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.adName = adName;
        this.cityName = cityName;
        this.provinceName = provinceName;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getAdName() {
        return adName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getProvinceName() {
        return provinceName;
    }
}
