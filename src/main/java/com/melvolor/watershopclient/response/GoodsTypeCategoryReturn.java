/*
 * Extends Return with a list of GoodsType under CategoryInfo. The getter hands back the stored
 * list itself, so changes to that list show in this object.
 */
package com.melvolor.watershopclient.response;

import com.melvolor.watershopclient.model.GoodsType;

import java.util.List;

public class GoodsTypeCategoryReturn extends Return {

    private List<GoodsType> CategoryInfo;

    public List<GoodsType> getCategoryInfo() {
        return CategoryInfo;
    }

    public void setCategoryInfo(List<GoodsType> categoryInfo) {
        CategoryInfo = categoryInfo;
    }
}
