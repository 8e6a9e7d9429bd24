/*
 * Holds the payment order string the gateway returns; it has one getter and no setter.
 */
package com.melvolor.watershopclient.model;

/**
 * 支付网关返回的支付宝订单串
 */
public class PayData {

    private String PayData;

    public String getPayData() {
        return PayData;
    }
}
