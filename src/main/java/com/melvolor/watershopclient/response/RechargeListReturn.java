/*
 * Extends Return with a list of Recharge entries held under the field name BonusInfo; the list
 * reference is stored as given.
 */
package com.melvolor.watershopclient.response;

import com.melvolor.watershopclient.model.Recharge;

import java.util.List;

public class RechargeListReturn extends Return{

    private List<Recharge> BonusInfo;

    public List<Recharge> getBonusInfo() {
        return BonusInfo;
    }

    public void setBonusInfo(List<Recharge> bonusInfo) {
        BonusInfo = bonusInfo;
    }
}
