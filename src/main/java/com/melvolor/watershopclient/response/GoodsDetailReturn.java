/*
 * Extends Return with a single GoodsItem under ProductInfo, whereas GoodsReturn holds a list of
 * GoodsItem under the same name.
 */
package com.melvolor.watershopclient.response;

import com.melvolor.watershopclient.model.GoodsItem;

public class GoodsDetailReturn extends Return{

    private GoodsItem ProductInfo;

    public GoodsItem getProductInfo() {
        return ProductInfo;
    }

    public void setProductInfo(GoodsItem productInfo) {
        ProductInfo = productInfo;
    }
}
