/*
 * Extends Return with the User under MemberInfo, the same field that RegisterReturn and
 * UserInfoReturn carry.
 */
package com.melvolor.watershopclient.response;

import com.melvolor.watershopclient.model.User;

public class LoginReturn extends Return {

    private User MemberInfo;

    public User getMemberInfo() {
        return MemberInfo;
    }

    public void setMemberInfo(User memberInfo) {
        MemberInfo = memberInfo;
    }
}
