/*
 * Extends Return with a list of UserAddress under ShippingAddressInfo. The setter and getter pass
 * the same list reference, and a list that was never set reads null.
 */
package com.melvolor.watershopclient.response;

import com.melvolor.watershopclient.model.UserAddress;

import java.util.List;

public class UserAddressReturn extends Return {

    private List<UserAddress> ShippingAddressInfo;

    public List<UserAddress> getShippingAddressInfo() {
        return ShippingAddressInfo;
    }

    public void setShippingAddressInfo(List<UserAddress> shippingAddressInfo) {
        ShippingAddressInfo = shippingAddressInfo;
    }
}
