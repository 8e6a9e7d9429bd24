/*
 * The shop attached to an order: its name, logo and mobile number, exposed through getters only.
 */
package com.melvolor.watershopclient.model;

/**
 * 订单所属店铺
 */
public class ShopDetail {

    private String Name;
    private String Logo;
    private String Mobile;

    public String getName() {
        return Name;
    }

    public String getLogo() {
        return Logo;
    }

    public String getMobile() {
        return Mobile;
    }
}
