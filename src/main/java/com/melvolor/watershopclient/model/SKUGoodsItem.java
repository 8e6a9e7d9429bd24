/*
 * A read-only product spec: its id, SKU code and sale price, exposed through getters only.
 */
package com.melvolor.watershopclient.model;

/**
 * 商品规格
 */
public class SKUGoodsItem {

    private long Id;
    private String SkuCode;
    private double SalePrice;

    public long getId() {
        return Id;
    }

    public String getSkuCode() {
        return SkuCode;
    }

    public double getSalePrice() {
        return SalePrice;
    }
}
