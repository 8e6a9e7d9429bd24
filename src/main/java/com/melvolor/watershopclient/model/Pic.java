/*
 * Holds the URL the server returns after an image upload; it has one getter and no setter.
 */
package com.melvolor.watershopclient.model;

/**
 * 上传图片的返回
 */
public class Pic {

    private String Url;

    public String getUrl() {
        return Url;
    }
}
