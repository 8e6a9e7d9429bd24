/*
 * Holds a single complaint reason string. OrderCommentReturn embeds it as the complaint part of
 * its response.
 */
package com.melvolor.watershopclient.response;

import java.io.Serializable;

public class ComplaintInfo implements Serializable{

    private String ComplaintReason;

    public String getComplaintReason() {
        return ComplaintReason;
    }

    public void setComplaintReason(String complaintReason) {
        ComplaintReason = complaintReason;
    }
}
