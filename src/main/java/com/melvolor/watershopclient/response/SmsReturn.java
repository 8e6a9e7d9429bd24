/*
 * Extends Return with a verification code kept as a String, stored and returned exactly as set.
 */
package com.melvolor.watershopclient.response;

public class SmsReturn extends Return {

    /**
     * 验证码
     */
    private String SmsVerifyCode;

    public String getSmsVerifyCode() {
        return SmsVerifyCode;
    }

    public void setSmsVerifyCode(String smsVerifyCode) {
        SmsVerifyCode = smsVerifyCode;
    }
}
