/*
 * A top-up order with its id and amount. It is Serializable so it can travel as the "chargeDetail"
 * intent extra.
 */
package com.melvolor.watershopclient.model;

import java.io.Serializable;

/**
 * 服务端创建的充值订单
 */
public class ChargeDetail implements Serializable {

    private long Id;
    private double ChargeAmount; //充值金额

    public long getId() {
        return Id;
    }

    public double getChargeAmount() {
        return ChargeAmount;
    }
}
