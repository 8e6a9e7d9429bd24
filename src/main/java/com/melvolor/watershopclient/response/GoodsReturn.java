/*
 * Extends Return with a list of GoodsItem. The name ProductInfo matches the single-item field in
 * GoodsDetailReturn, but here it holds a List.
 */
package com.melvolor.watershopclient.response;

import com.melvolor.watershopclient.model.GoodsItem;

import java.util.List;

public class GoodsReturn extends Return {

    private List<GoodsItem> ProductInfo;

    public List<GoodsItem> getProductInfo() {
        return ProductInfo;
    }

    public void setProductInfo(List<GoodsItem> productInfo) {
        ProductInfo = productInfo;
    }
}
