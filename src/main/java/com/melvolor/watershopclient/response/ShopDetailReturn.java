/*
 * Extends Return with one ShopDetail under ShopInfo, unlike ShopInfoReturn, where the same field
 * name holds a list.
 */
package com.melvolor.watershopclient.response;

import com.melvolor.watershopclient.model.ShopDetail;

public class ShopDetailReturn extends Return {

    private ShopDetail ShopInfo;

    public ShopDetail getShopInfo() {
        return ShopInfo;
    }

    public void setShopInfo(ShopDetail shopInfo) {
        ShopInfo = shopInfo;
    }
}
