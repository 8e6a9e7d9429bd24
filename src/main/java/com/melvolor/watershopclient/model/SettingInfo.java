/*
 * Collects site-wide settings as plain fields: address texts, a deposit id, update flags, links
 * and version numbers for two Android apps, and whether points and coupons may pay for orders. It
 * also holds prompt texts, an appointment minimum and working hours. Each getter returns its field
 * and each setter stores its argument unchanged, and no method reads one setting to decide
 * another. Being Serializable with no declared serialVersionUID, any change to the set of fields
 * changes the derived version id.
 */
package com.melvolor.watershopclient.model;

import java.io.Serializable;

public class SettingInfo implements Serializable{

    private String AddressRemark;    //地址备注说明性文字
    private String AddressPrompt;    //地址提示语

    public String getAddressRemark() {
        return AddressRemark;
    }

    public void setAddressRemark(String addressRemark) {
        AddressRemark = addressRemark;
    }

    public String getAddressPrompt() {
        return AddressPrompt;
    }

    public void setAddressPrompt(String addressPrompt) {
        AddressPrompt = addressPrompt;
    }

    /**
     * 空桶存单位ID
     */
    private int EmptyBarrelDepositPID;

    public int getEmptyBarrelDepositPID() {
        return EmptyBarrelDepositPID;
    }

    public void setEmptyBarrelDepositPID(int emptyBarrelDepositPID) {
        EmptyBarrelDepositPID = emptyBarrelDepositPID;
    }

    /**
     * 客户端版本信息
     */
    private int UserForceUpdate;   //安卓用户端是否强制更新
    /**
     * UserForceUpdate and ShopForceUpdate are ints rather than booleans, and this class gives no
     * meaning to particular values; a field that was never set reads 0.
     */
    public int getUserForceUpdate() {
        return UserForceUpdate;
    }
    public void setUserForceUpdate(int userForceUpdate) {
        UserForceUpdate = userForceUpdate;
    }

    private String UserUpdateUrl;
    public String getUserUpdateUrl() {
        return UserUpdateUrl;
    }
    public void setUserUpdateUrl(String userUpdateUrl) {
        UserUpdateUrl = userUpdateUrl;
    }

    /**
     * The version is held as a double, so 1.10 and 1.1 are the same value and 1.9 is greater than
     * 1.10. Any check against it compares whole numbers, not dotted parts.
     */
    private double UserAndroidVersions;
    public double getUserAndroidVersions() {
        return UserAndroidVersions;
    }
    public void setUserAndroidVersions(double userAndroidVersions) {
        UserAndroidVersions = userAndroidVersions;
    }

    //配送端版本信息
    private int ShopForceUpdate;   //安卓配送端是否强制更新
    public int getShopForceUpdate() {
        return ShopForceUpdate;
    }
    public void setShopForceUpdate(int shopForceUpdate) {
        ShopForceUpdate = shopForceUpdate;
    }

    private String ShopUpdateUrl;
    public String getShopUpdateUrl() {
        return ShopUpdateUrl;
    }
    public void setShopUpdateUrl(String shopUpdateUrl) {
        ShopUpdateUrl = shopUpdateUrl;
    }

    /**
     * Kept in the same way as UserAndroidVersions but for the delivery app, which has its own
     * force-update flag and update link above.
     */
    private double ShopAndroidVersions;
    public double getShopAndroidVersions() {
        return ShopAndroidVersions;
    }
    public void setShopAndroidVersions(double shopAndroidVersions) {
        ShopAndroidVersions = shopAndroidVersions;
    }

    /**
     * 积分，优惠券是否可用设置
     */

    private boolean OrderIntegralPay;
    /**
     * Both pay flags default to false. A settings object that never had them assigned therefore
     * reports that neither points nor coupons may be used.
     */
    public boolean isOrderIntegralPay() {
        return OrderIntegralPay;
    }

    public void setOrderIntegralPay(boolean orderIntegralPay) {
        OrderIntegralPay = orderIntegralPay;
    }

    private boolean OrderBonusPay;
    public boolean isOrderBonusPay() {
        return OrderBonusPay;
    }

    public void setOrderBonusPay(boolean orderBonusPay) {
        OrderBonusPay = orderBonusPay;
    }

    private String ShoppingClearPrompt;
    public String getShoppingClearPrompt() {
        return ShoppingClearPrompt;
    }

    public void setShoppingClearPrompt(String shoppingClearPrompt) {
        ShoppingClearPrompt = shoppingClearPrompt;
    }

    private String EmptyBarrelPrompt;

    public String getEmptyBarrelPrompt() {
        return EmptyBarrelPrompt;
    }

    public void setEmptyBarrelPrompt(String emptyBarrelPrompt) {
        EmptyBarrelPrompt = emptyBarrelPrompt;
    }

    private int AppointmentMinTime;
    /**
     * AppointmentMinTime is a plain int; this class fixes no unit for it and puts no bounds on it.
     */
    public int getAppointmentMinTime() {
        return AppointmentMinTime;
    }
    public void setAppointmentMinTime(int appointmentMinTime) {
        AppointmentMinTime = appointmentMinTime;
    }

    //工作时间
    private String WorkBeginTime;
    private String WorkEndTime;

    /**
     * Working hours stay raw strings: nothing here parses them or checks that the begin time comes
     * before the end time.
     */
    public String getWorkBeginTime() {
        return WorkBeginTime;
    }

    public void setWorkBeginTime(String workBeginTime) {
        WorkBeginTime = workBeginTime;
    }

    public String getWorkEndTime() {
        return WorkEndTime;
    }

    public void setWorkEndTime(String workEndTime) {
        WorkEndTime = workEndTime;
    }
}
