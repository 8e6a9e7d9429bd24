/*
 * Adds one ChargeDetail to the fields inherited from Return; the accessor pair stores and returns
 * that reference as given.
 */
package com.melvolor.watershopclient.response;

import com.melvolor.watershopclient.model.ChargeDetail;

public class ChargeReturn extends Return{

    private ChargeDetail ChargeDetailInfo;

    public ChargeDetail getChargeDetailInfo() {
        return ChargeDetailInfo;
    }

    public void setChargeDetailInfo(ChargeDetail chargeDetailInfo) {
        ChargeDetailInfo = chargeDetailInfo;
    }
}
