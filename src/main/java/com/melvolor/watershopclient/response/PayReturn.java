/*
 * Extends Return with one PayData under Payment, passed through by a plain getter and setter.
 */
package com.melvolor.watershopclient.response;

import com.melvolor.watershopclient.model.PayData;

public class PayReturn extends Return {

    private PayData Payment;

    public PayData getPayment() {
        return Payment;
    }

    public void setPayment(PayData payment) {
        Payment = payment;
    }
}
