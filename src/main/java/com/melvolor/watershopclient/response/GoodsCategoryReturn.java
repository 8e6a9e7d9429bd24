/*
 * Extends Return with a list of GoodsCategory held in a field named BrandInfo. The getter and
 * setter share the same list reference.
 */
package com.melvolor.watershopclient.response;

import com.melvolor.watershopclient.model.GoodsCategory;

import java.util.List;

public class GoodsCategoryReturn extends Return {
    /**
     * 商品分类列表
     */
    private List<GoodsCategory> BrandInfo;

    public List<GoodsCategory> getBrandInfo() {
        return BrandInfo;
    }

    public void setBrandInfo(List<GoodsCategory> brandInfo) {
        BrandInfo = brandInfo;
    }
}
