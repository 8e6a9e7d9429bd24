/*
 * Describes one coupon entry: ids, name, type, end time, order amount, price, used amount, state,
 * usage remark and a selection flag. Values are set and read directly, with no validation and no
 * computed results.
 */
package com.melvolor.watershopclient.response;

import java.io.Serializable;

public class Bonus implements Serializable{

    private int Id;
    private int BonusId;
    private String BonusName;
    private int BonusType;
    /**
     * EndTime is kept as text; nothing here parses it or compares it with the current time.
     */
    private String EndTime;
    private double OrderAmount;
    private double Price;
    private double UseAmount;
    private int State;
    private String UseRemark;
    /**
     * select is the only field spelled in lowercase and starts false on each new instance. It is
     * not transient, so a serialized Bonus carries its value along with the other fields.
     */
    private boolean select;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getUseRemark() {
        return UseRemark;
    }

    public void setUseRemark(String useRemark) {
        UseRemark = useRemark;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getBonusId() {
        return BonusId;
    }

    public void setBonusId(int bonusId) {
        BonusId = bonusId;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }

    public String getBonusName() {
        return BonusName;
    }

    public void setBonusName(String bonusName) {
        BonusName = bonusName;
    }

    public int getBonusType() {
        return BonusType;
    }

    public void setBonusType(int bonusType) {
        BonusType = bonusType;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public double getOrderAmount() {
        return OrderAmount;
    }

    public void setOrderAmount(double orderAmount) {
        OrderAmount = orderAmount;
    }

    public double getUseAmount() {
        return UseAmount;
    }

    public void setUseAmount(double useAmount) {
        UseAmount = useAmount;
    }
}
