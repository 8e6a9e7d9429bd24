/*
 * Carries a booking request: the source platform, the chosen address ID, the appointment time as a
 * string and the list of shopping cart items. Every field except Platform is also public, so it
 * can be read or set directly as well as through the accessors. The list getter returns the stored
 * reference itself.
 */
package com.melvolor.watershopclient.model;

import java.io.Serializable;
import java.util.List;

public class BookingOrderInfo implements Serializable{
    private int Platform;
    public int AddressId;
    public String AppointmentTime;
    public List<ShoppingCartItem> ShopPingCartInfo;

    public List<ShoppingCartItem> getShopPingCartInfo() {
        return ShopPingCartInfo;
    }

    public void setShopPingCartInfo(List<ShoppingCartItem> shopPingCartInfo) {
        ShopPingCartInfo = shopPingCartInfo;
    }

    public String getAppointmentTime() {
        return AppointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        AppointmentTime = appointmentTime;
    }

    public int getAddressId() {
        return AddressId;
    }

    public void setAddressId(int addressId) {
        AddressId = addressId;
    }

    public int getPlatform() {
        return Platform;
    }

    public void setPlatform(int platform) {
        Platform = platform;
    }
}
