/*
 * Adds to Return one ComplaintInfo and one CommentInfo for an order. The two fields are set and
 * read independently and no method links them, so either can be null while the other is set.
 */
package com.melvolor.watershopclient.response;

import com.melvolor.watershopclient.model.CommentInfo;

public class OrderCommentReturn extends Return{

    private ComplaintInfo OrderComplaintInfo;
    private CommentInfo OrderCommentInfo;

    public ComplaintInfo getOrderComplaintInfo() {
        return OrderComplaintInfo;
    }

    public void setOrderComplaintInfo(ComplaintInfo orderComplaintInfo) {
        OrderComplaintInfo = orderComplaintInfo;
    }

    public CommentInfo getOrderCommentInfo() {
        return OrderCommentInfo;
    }

    public void setOrderCommentInfo(CommentInfo orderCommentInfo) {
        OrderCommentInfo = orderCommentInfo;
    }
}
