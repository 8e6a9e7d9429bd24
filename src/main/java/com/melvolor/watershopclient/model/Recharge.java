/*
 * Describes one recharge rule: the amount paid and the bonus given for it, both as doubles that
 * read 0.0 when unset.
 */
package com.melvolor.watershopclient.model;

/**
 * 充值送红包规则
 */
public class Recharge {

    private double RechargeAmount;
    private double GiveAmount;

    public double getRechargeAmount() {
        return RechargeAmount;
    }

    public double getGiveAmount() {
        return GiveAmount;
    }
}
