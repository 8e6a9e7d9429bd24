/*
 * Extends Return with a User under MemberInfo, the same field that LoginReturn, RegisterReturn and
 * UserInfoReturn hold.
 */
package com.melvolor.watershopclient.response;

import com.melvolor.watershopclient.model.User;

public class ChangePwdReturn extends Return{

    private User MemberInfo;

    public User getMemberInfo() {
        return MemberInfo;
    }

    public void setMemberInfo(User memberInfo) {
        MemberInfo = memberInfo;
    }
}
