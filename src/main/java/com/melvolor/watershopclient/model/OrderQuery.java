/*
 * Carries the filters for an order lookup as settable values with no logic of their own: query
 * type, order id, status, shop id, payment type and bound coupon id.
 */
package com.melvolor.watershopclient.model;

import java.io.Serializable;

public class OrderQuery implements Serializable{

    /**
     * The fields are public as well as wrapped by getters and setters, so a caller may write
     * either way and both reach the same field; fields never touched stay 0.
     */
    public int OrderType;   //订单查询类型

    public long Id; //订单Id

    public int OrderStatus; //订单查询状态

    public long ShopId; //订单所属店铺Id

    public int PaymentType; //付款方式

    public int BonusId; //绑定优惠券Id

    public int getOrderType() {
        return OrderType;
    }

    public void setOrderType(int orderType) {
        OrderType = orderType;
    }

    public int getBonusId() {
        return BonusId;
    }

    public void setBonusId(int bonusId) {
        BonusId = bonusId;
    }

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public int getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        OrderStatus = orderStatus;
    }

    public long getShopId() {
        return ShopId;
    }

    public void setShopId(long shopId) {
        ShopId = shopId;
    }

    public int getPaymentType() {
        return PaymentType;
    }

    public void setPaymentType(int paymentType) {
        PaymentType = paymentType;
    }
}
