/*
 * Extends Return with one OrderInfo. The field uses the imported simple name while the accessors
 * spell the class in full, and both refer to the same model type.
 */
package com.melvolor.watershopclient.response;

import com.melvolor.watershopclient.model.OrderInfo;

public class OrderInfoReturn extends Return{

    private OrderInfo OrderInfo;

    public com.melvolor.watershopclient.model.OrderInfo getOrderInfo() {
        return OrderInfo;
    }

    public void setOrderInfo(com.melvolor.watershopclient.model.OrderInfo orderInfo) {
        OrderInfo = orderInfo;
    }
}
