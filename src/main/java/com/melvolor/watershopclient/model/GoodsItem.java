/*
 * A product with its name, description, monthly sales, appraisal figure, image path and SKU list,
 * plus ProductInCart, the local cart count. ShopCartAdapter multiplies the first SKU's sale price
 * by ProductInCart to get a line total. Only the id, name, SKU list and cart count have setters.
 */
package com.melvolor.watershopclient.model;

import java.util.List;

/**
 * 商品；ProductInCart 为购物车中的数量（本地用）
 */
public class GoodsItem {

    private int Id;
    private String ProductName;
    private String ShortDescription;
    private int SaleCounts; //月售
    private int ProductAppraise; //好评率
    private String ImagePath;
    /**
     * Only index 0 is read by ShopCartAdapter, as the unit price.
     */
    private List<SKUGoodsItem> SKUInfo;
    /**
     * A new object starts with 0 in the cart, the int default.
     */
    private int ProductInCart;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getShortDescription() {
        return ShortDescription;
    }

    public int getSaleCounts() {
        return SaleCounts;
    }

    public int getProductAppraise() {
        return ProductAppraise;
    }

    public String getImagePath() {
        return ImagePath;
    }

    public List<SKUGoodsItem> getSKUInfo() {
        return SKUInfo;
    }

    public void setSKUInfo(List<SKUGoodsItem> skuInfo) {
        SKUInfo = skuInfo;
    }

    public int getProductInCart() {
        return ProductInCart;
    }

    public void setProductInCart(int productInCart) {
        ProductInCart = productInCart;
    }
}
