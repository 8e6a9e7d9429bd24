/*
 * One server-side cart row: product id and name, quantity, and a nested SKUGoodsItem carrying the
 * spec's id, code and sale price. It has no setters, so client code can only read it.
 */
package com.melvolor.watershopclient.model;

/**
 * 服务端购物车的一行
 */
public class ShoppingCartItem {

    private int ProductId;
    private String ProductName;
    private int Quantity;
    private SKUGoodsItem SkuInfo;

    public int getProductId() {
        return ProductId;
    }

    public String getProductName() {
        return ProductName;
    }

    public int getQuantity() {
        return Quantity;
    }

    public SKUGoodsItem getSkuInfo() {
        return SkuInfo;
    }
}
