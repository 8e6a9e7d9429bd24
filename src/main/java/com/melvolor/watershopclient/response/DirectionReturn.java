/*
 * Extends Return with one DirectionData under AgreementInfo; the accessors pass that object
 * through without copying or checks.
 */
package com.melvolor.watershopclient.response;

import com.melvolor.watershopclient.model.DirectionData;

public class DirectionReturn extends Return {
    /**
     * 图文协议
     */
    private DirectionData AgreementInfo;

    public DirectionData getAgreementInfo() {
        return AgreementInfo;
    }

    public void setAgreementInfo(DirectionData agreementInfo) {
        AgreementInfo = agreementInfo;
    }
}
