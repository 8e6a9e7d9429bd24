/*
 * Extends Return with a list of ShoppingCartItem under the field ShopPingCartInfo, whose accessors
 * keep that spelling. The getter returns the stored list, so edits to it change this object.
 */
package com.melvolor.watershopclient.response;

import com.melvolor.watershopclient.model.ShoppingCartItem;

import java.util.List;

public class ShoppingCartReturn extends Return{
    /**
     * 购物车返回数据
     */
    private List<ShoppingCartItem> ShopPingCartInfo;

    public List<ShoppingCartItem> getShopPingCartInfo() {
        return ShopPingCartInfo;
    }

    public void setShopPingCartInfo(List<ShoppingCartItem> shopPingCartInfo) {
        ShopPingCartInfo = shopPingCartInfo;
    }
}
