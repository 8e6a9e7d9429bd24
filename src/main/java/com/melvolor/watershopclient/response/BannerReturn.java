/*
 * Extends Return with a list of BannerData for the home page slides. The list is stored and
 * returned as the same reference, so edits made through the getter change this object.
 */
package com.melvolor.watershopclient.response;

import com.melvolor.watershopclient.model.BannerData;

import java.util.List;

public class BannerReturn extends Return {
    /**
     * 首页Banner获取
     */
    private List<BannerData> SlideAdInfo;

    public List<BannerData> getSlideAdInfo() {
        return SlideAdInfo;
    }

    public void setSlideAdInfo(List<BannerData> slideAdInfo) {
        SlideAdInfo = slideAdInfo;
    }
}
