/*
 * Holds one banner entry: a type id, the image address and the page address opened on tap. There
 * are only getters, so the fields are filled by deserialization.
 */
package com.melvolor.watershopclient.model;

/**
 * 首页轮播图，TypeId 2 为首页
 */
public class BannerData {

    private int TypeId;
    private String ImageUrl;
    private String Url; //点击打开的网页

    public int getTypeId() {
        return TypeId;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getUrl() {
        return Url;
    }
}
