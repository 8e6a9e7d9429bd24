/*
 * Extends Return with a list of ShopInfo. The field shares its name with its element type, and the
 * getter returns the stored list itself.
 */
package com.melvolor.watershopclient.response;

import com.melvolor.watershopclient.model.ShopInfo;

import java.util.List;

public class ShopInfoReturn extends Return{

    /**
     * 店铺列表
     */
    private List<ShopInfo> ShopInfo;

    public List<ShopInfo> getShopInfo() {
        return ShopInfo;
    }

    public void setShopInfo(List<ShopInfo> shopInfo) {
        ShopInfo = shopInfo;
    }
}
