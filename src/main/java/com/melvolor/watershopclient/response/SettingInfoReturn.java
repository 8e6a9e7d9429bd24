/*
 * Extends Return with one SettingInfo under SiteSettingInfo. It is stored and returned without
 * copying, so changes made through it affect this response.
 */
package com.melvolor.watershopclient.response;

import com.melvolor.watershopclient.model.SettingInfo;

public class SettingInfoReturn extends Return{

    private SettingInfo SiteSettingInfo;

    public SettingInfo getSiteSettingInfo() {
        return SiteSettingInfo;
    }

    public void setSiteSettingInfo(SettingInfo siteSettingInfo) {
        SiteSettingInfo = siteSettingInfo;
    }
}
