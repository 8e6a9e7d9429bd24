/*
 * An event payload for a chosen recharge amount. The type separates a fixed amount from a typed-in
 * one, Data holds the recharge amount and Data2 holds the bonus. The two-argument constructor
 * leaves Data2 null.
 */
package com.melvolor.watershopclient.model;

/**
 * 钱包充值金额的选择事件（EventBus）：type 1001 固定金额，1002 输入的金额
 */
public class WalletItem {

    public int type;
    private String Data;  //充值金额
    private String Data2; //赠送金额

    public WalletItem(int type, String data) {
        this.type = type;
        Data = data;
    }

    public WalletItem(int type, String data, String data2) {
        this.type = type;
        Data = data;
        Data2 = data2;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return Data;
    }

    public String getData2() {
        return Data2;
    }
}
