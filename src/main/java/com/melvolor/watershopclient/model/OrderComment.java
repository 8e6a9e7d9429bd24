/*
 * Carries an order comment: the long ID of the order it refers to, an integer service mark and the
 * complaint reason text. Each is set through a plain setter with no validation.
 */
package com.melvolor.watershopclient.model;

import java.io.Serializable;

public class OrderComment implements Serializable {
    private long OrderId;
    private int ServiceMark;
    private String ComplaintReason;

    public long getOrderId() {
        return OrderId;
    }

    public void setOrderId(long orderId) {
        OrderId = orderId;
    }

    public int getServiceMark() {
        return ServiceMark;
    }

    public void setServiceMark(int serviceMark) {
        ServiceMark = serviceMark;
    }

    public String getComplaintReason() {
        return ComplaintReason;
    }

    public void setComplaintReason(String complaintReason) {
        ComplaintReason = complaintReason;
    }
}
