/*
 * A delivery address belonging to a user: recipient, phone, street text, house number, place name,
 * province, city and district names, and map coordinates. Every field except UserId has both a
 * getter and a setter; UserId is write-only. Implementing Serializable lets instances pass through
 * Java object serialization, for example as Intent extras.
 */
package com.melvolor.watershopclient.model;

import java.io.Serializable;

/**
 * 收货地址
 */
public class UserAddress implements Serializable {

    /**
     * Id stays 0 until setId is called or a parsed reply fills it in.
     */
    private int Id;
    private int UserId;
    private String ShipTo; //收货人
    private String Phone;
    private String Address;
    private String HouseNumber; //门牌号
    private String PoinName; //地点名称
    private String ProvinceName;
    private String CityName;
    private String DistrictName;
    /**
     * Coordinates are doubles and read 0.0 when never set.
     */
    private double Latitude;
    private double Longitude;
    /**
     * Gson reads and writes this under the key IsDefault, because Gson goes by field names and not
     * by the isDefault or setIsDefault accessor names.
     */
    private boolean IsDefault; //是否默认地址

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getShipTo() {
        return ShipTo;
    }

    public void setShipTo(String shipTo) {
        ShipTo = shipTo;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getHouseNumber() {
        return HouseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        HouseNumber = houseNumber;
    }

    public String getPoinName() {
        return PoinName;
    }

    public void setPoinName(String poinName) {
        PoinName = poinName;
    }

    public String getProvinceName() {
        return ProvinceName;
    }

    public void setProvinceName(String provinceName) {
        ProvinceName = provinceName;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public String getDistrictName() {
        return DistrictName;
    }

    public void setDistrictName(String districtName) {
        DistrictName = districtName;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public boolean isDefault() {
        return IsDefault;
    }

    public void setIsDefault(boolean isDefault) {
        IsDefault = isDefault;
    }
}
