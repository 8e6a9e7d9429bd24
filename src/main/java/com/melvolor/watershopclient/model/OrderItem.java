/*
 * Holds one line of an order as plain mutable state. It carries the product, order and shop ids,
 * the chosen SKU with its colour, size and version text, the quantity, prices and a thumbnail
 * link. Every member is a private field behind a getter and setter pair that store and return
 * values unchanged, with no checks and no derived values. It implements Serializable without a
 * declared serialVersionUID, so the JVM derives one from the class shape. Adding, removing or
 * retyping a field therefore stops earlier serialized instances from loading.
 */
package com.melvolor.watershopclient.model;

import java.io.Serializable;

public class OrderItem implements Serializable{

    /**
     * Field names keep their leading capitals, so most setters assign without "this.", because the
     * lowercase parameter name differs. setSKU does use "this.", because its parameter has exactly
     * the field's name.
     */
    private String MeasureUnit;
    /**
     * SKU is a numeric long while SkuCode below is a String; the class keeps both and never
     * relates one to the other.
     */
    private long SKU;
    private int GiveIntegral;
    private long ShopId;
    private double CostPrice;
    private double DiscountAmount;

    private String Color;
    private String Size;
    private String Version;

    private String ThumbnailsUrl;

    public String getMeasureUnit() {
        return MeasureUnit;
    }

    public void setMeasureUnit(String measureUnit) {
        MeasureUnit = measureUnit;
    }

    public long getSKU() {
        return SKU;
    }

    public void setSKU(long SKU) {
        this.SKU = SKU;
    }

    public int getGiveIntegral() {
        return GiveIntegral;
    }

    public void setGiveIntegral(int giveIntegral) {
        GiveIntegral = giveIntegral;
    }

    public long getShopId() {
        return ShopId;
    }

    public void setShopId(long shopId) {
        ShopId = shopId;
    }

    public double getCostPrice() {
        return CostPrice;
    }

    public void setCostPrice(double costPrice) {
        CostPrice = costPrice;
    }

    public double getDiscountAmount() {
        return DiscountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        DiscountAmount = discountAmount;
    }

    public String getColor() {
        return Color;
    }

    public void setColor(String color) {
        Color = color;
    }

    public String getSize() {
        return Size;
    }

    public void setSize(String size) {
        Size = size;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public String getThumbnailsUrl() {
        return ThumbnailsUrl;
    }

    public void setThumbnailsUrl(String thumbnailsUrl) {
        ThumbnailsUrl = thumbnailsUrl;
    }

    /**
     * Unset numeric fields read as 0 and unset strings as null, so a caller cannot tell a real 0
     * id or quantity from one that was never set.
     */
    private long Id;
    private long OrderId;
    private long ProductId;
    private String SkuCode;
    private int Quantity;
    private double SalePrice;
    private double RealTotalPrice;
    private String ProductName;

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public long getOrderId() {
        return OrderId;
    }

    public void setOrderId(long orderId) {
        OrderId = orderId;
    }

    public long getProductId() {
        return ProductId;
    }

    public void setProductId(long productId) {
        ProductId = productId;
    }

    public String getSkuCode() {
        return SkuCode;
    }

    public void setSkuCode(String skuCode) {
        SkuCode = skuCode;
    }

    public int getQuantity() {
        return Quantity;
    }

    public void setQuantity(int quantity) {
        Quantity = quantity;
    }

    public double getSalePrice() {
        return SalePrice;
    }

    public void setSalePrice(double salePrice) {
        SalePrice = salePrice;
    }

    /**
     * RealTotalPrice is returned exactly as it was stored. Nothing here computes it from Quantity,
     * SalePrice or DiscountAmount, so changing those leaves it as it was.
     */
    public double getRealTotalPrice() {
        return RealTotalPrice;
    }

    public void setRealTotalPrice(double realTotalPrice) {
        RealTotalPrice = realTotalPrice;
    }


    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }
}
