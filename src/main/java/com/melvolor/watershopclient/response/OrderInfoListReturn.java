/*
 * An order-list reply: it inherits Code and Message from Return and adds a list of OrderInfo,
 * which stays null if the reply has no such key.
 */
package com.melvolor.watershopclient.response;

import com.melvolor.watershopclient.model.OrderInfo;

import java.util.List;

public class OrderInfoListReturn extends Return {

    /**
     * 订单列表
     */
    private List<OrderInfo> OrderInfo;

    public List<com.melvolor.watershopclient.model.OrderInfo> getOrderInfo() {
        return OrderInfo;
    }
}
