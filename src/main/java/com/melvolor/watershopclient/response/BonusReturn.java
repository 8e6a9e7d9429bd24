/*
 * Adds to Return a list of received Bonus entries; the getter and setter pass the list reference
 * through unchanged.
 */
package com.melvolor.watershopclient.response;

import java.util.List;

public class BonusReturn extends Return{

    private List<Bonus> BonusReceiveInfo;

    public List<Bonus> getBonusReceiveInfo() {
        return BonusReceiveInfo;
    }

    public void setBonusReceiveInfo(List<Bonus> bonusReceiveInfo) {
        BonusReceiveInfo = bonusReceiveInfo;
    }
}
