/*
 * Adds to Return one AccountData with the user's account funds, stored and read through a plain
 * accessor pair.
 */
package com.melvolor.watershopclient.response;

import com.melvolor.watershopclient.model.AccountData;

public class AccountMoneyReturn extends Return {

    /**
     * 用户账户资金信息
     */
    private AccountData CapitalInfo;

    public AccountData getCapitalInfo() {
        return CapitalInfo;
    }

    public void setCapitalInfo(AccountData capitalInfo) {
        CapitalInfo = capitalInfo;
    }
}
