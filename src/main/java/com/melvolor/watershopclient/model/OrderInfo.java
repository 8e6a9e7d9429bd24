/*
 * Holds one order as a serializable bean. It covers the recipient and address, appointment and
 * lifecycle times, location and distance, money amounts and points used, shop, region, member and
 * payment details, status flags and the list of order items. No field is derived from another
 * inside the class. Every getter returns exactly what its setter stored, so totals such as
 * CostTotalAmount are never computed here from ProductTotalAmount, DiscountAmount or Freight. Time
 * values are plain strings with no parsing, so their format is whatever was set.
 */
package com.melvolor.watershopclient.model;

import java.io.Serializable;
import java.util.List;

/**
 * Because it implements Serializable, Java serialization of an order also serializes every
 * OrderItem in OrderItemInfo. That fails with NotSerializableException unless OrderItem is
 * serializable too.
 */
public class OrderInfo implements Serializable {//订单模型

    /**
     * The order ID is a long, so setId and getId keep values beyond the int range; BonusId below
     * is only an int.
     */
    private long Id;
    private int OrderStatus;//    订单状态
    private String ShipTo;//    收货人姓名
    private String CellPhone;//    收货人手机号码
    private String Address;//    收货人地址
    private String AppointmentTime; //    预约时间
    private String ArrivedTime;     //    到达时间
    /**
     * Latitude, Longitude and Distance are stored without unit or range checks, so their meaning
     * depends entirely on what the setter was given.
     */
    private double Latitude; //    纬度
    private double Longitude; //    经度
    private double Distance; //    距离
    /**
     * Freight and the money amounts below are doubles, with no rounding applied anywhere in this
     * class.
     */
    private double Freight; //    配送费用
    private String PayDate;     //    支付时间
    private String FinishDate;     //    完成时间
    private int Platform;//    来源平台
    private double ProductTotalAmount;    //商品总金额
    private double DiscountAmount;//    订单优惠金额
    private String OrderDate; //    下单时间
    private double CostTotalAmount;//    订单总金额
    /**
     * IntegralDiscount and OrderUseIntegral are both doubles, so fractional point values are kept
     * exactly as given.
     */
    private double IntegralDiscount;//    积分抵扣金额
    private double OrderUseIntegral;//    使用积分
    private String ShipOrderNumber;//物流单号
    private long ShopId;//    商家编号
    private String ShopName;//    商家名称
    private long AddressId;//    收货地址编号
    private int BonusId;//    优惠卷编号
    private String ExpressCompanyName;//    物流公司名称
    /**
     * The setter accepts any int, not just the three listed values.
     */
    private int MoneySettlementStaus;//    资金处理状态：0：未处理  1：处理成功，2：处理失败
    private long TopRegionId;//    所在地所在省或直辖市编号
    private long RegionId;//    所在地所在城市编号
    private String RegionFullName;//    所在地完整的组合字符串
    private String UserName;//    会员用户名
    private long UserId;//    会员编号
    private String PaymentTypeName;//    支付方式名称
    private String PaymentTypeGateway;//    支付方式网关
    private String GatewayOrderId;//    网关接口交易号
    /**
     * Stored as an int rather than a boolean, so callers compare it against 1; the setter stores
     * any value it is given.
     */
    private int IsComment;//    是否已经评论过1是 0否
    private String PayRemark;//    支付备注
    private String ShippingDate;//发货时间
    private String UserRemark;//    订单备注
    private String CloseReason;//    订单关闭原因
    /**
     * Its accessors are named isPrinted and setIsPrinted, unlike the getX and setX pattern used by
     * the other fields.
     */
    private boolean IsPrinted;//是否打印
    /**
     * Left null until set. The getter hands back the stored list itself, so a caller's changes to
     * that list alter this order.
     */
    private List<OrderItem> OrderItemInfo;

    public double getDistance() {
        return Distance;
    }

    public void setDistance(double distance) {
        Distance = distance;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public boolean isPrinted() {
        return IsPrinted;
    }

    public void setIsPrinted(boolean isPrinted) {
        IsPrinted = isPrinted;
    }

    public String getShippingDate() {
        return ShippingDate;
    }

    public void setShippingDate(String shippingDate) {
        ShippingDate = shippingDate;
    }

    public String getShipOrderNumber() {
        return ShipOrderNumber;
    }

    public void setShipOrderNumber(String shipOrderNumber) {
        ShipOrderNumber = shipOrderNumber;
    }

    public double getOrderUseIntegral() {
        return OrderUseIntegral;
    }

    public void setOrderUseIntegral(double orderUseIntegral) {
        OrderUseIntegral = orderUseIntegral;
    }

    /**
     * Returns the order date string unchanged, with no formatting applied.
     */
    public String getOrderDate() {

        return OrderDate;
    }

    public void setOrderDate(String orderDate) {
        OrderDate = orderDate;
    }

    public double getCostTotalAmount() {
        return CostTotalAmount;
    }

    public void setCostTotalAmount(double costTotalAmount) {
        CostTotalAmount = costTotalAmount;
    }

    public double getIntegralDiscount() {
        return IntegralDiscount;
    }

    public void setIntegralDiscount(double integralDiscount) {
        IntegralDiscount = integralDiscount;
    }

    public double getDiscountAmount() {
        return DiscountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        DiscountAmount = discountAmount;
    }

    /**
     * Platform is an int both here and in BookingOrderInfo, so the same value can be copied across
     * without conversion.
     */
    public int getPlatform() {
        return Platform;
    }

    public void setPlatform(int platform) {
        Platform = platform;
    }

    public double getProductTotalAmount() {
        return ProductTotalAmount;
    }

    public void setProductTotalAmount(double productTotalAmount) {
        ProductTotalAmount = productTotalAmount;
    }

    public String getFinishDate() {
        return FinishDate;
    }

    public void setFinishDate(String finishDate) {
        FinishDate = finishDate;
    }

    public String getPayDate() {
        return PayDate;
    }

    public void setPayDate(String payDate) {
        PayDate = payDate;
    }

    /**
     * The accessor names keep the field's spelling, MoneySettlementStaus, so callers must use that
     * exact name.
     */
    public int getMoneySettlementStaus() {
        return MoneySettlementStaus;
    }

    public void setMoneySettlementStaus(int moneySettlementStaus) {
        MoneySettlementStaus = moneySettlementStaus;
    }

    public String getArrivedTime() {
        return ArrivedTime;
    }

    public void setArrivedTime(String arrivedTime) {
        ArrivedTime = arrivedTime;
    }

    public String getAppointmentTime() {
        return AppointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        AppointmentTime = appointmentTime;
    }

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public int getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        OrderStatus = orderStatus;
    }

    public String getShipTo() {
        return ShipTo;
    }

    public void setShipTo(String shipTo) {
        ShipTo = shipTo;
    }

    public String getCellPhone() {
        return CellPhone;
    }

    public void setCellPhone(String cellPhone) {
        CellPhone = cellPhone;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public List<OrderItem> getOrderItemInfo() {
        return OrderItemInfo;
    }

    public void setOrderItemInfo(List<OrderItem> orderItemInfo) {
        OrderItemInfo = orderItemInfo;
    }

    public long getShopId() {
        return ShopId;
    }

    public void setShopId(long shopId) {
        ShopId = shopId;
    }

    public long getAddressId() {
        return AddressId;
    }

    /**
     * setAddressId takes a long, whereas BookingOrderInfo stores its AddressId as an int, so
     * copying from this class to that one needs a cast.
     */
    public void setAddressId(long addressId) {
        AddressId = addressId;
    }

    public int getBonusId() {
        return BonusId;
    }

    public void setBonusId(int bonusId) {
        BonusId = bonusId;
    }

    public String getExpressCompanyName() {
        return ExpressCompanyName;
    }

    public void setExpressCompanyName(String expressCompanyName) {
        ExpressCompanyName = expressCompanyName;
    }

    public double getFreight() {
        return Freight;
    }

    public void setFreight(double freight) {
        Freight = freight;
    }

    public String getShopName() {
        return ShopName;
    }

    public void setShopName(String shopName) {
        ShopName = shopName;
    }

    /**
     * TopRegionId and RegionId are set independently; nothing here checks that the city belongs to
     * the province or that RegionFullName matches either.
     */
    public long getTopRegionId() {
        return TopRegionId;
    }

    public void setTopRegionId(long topRegionId) {
        TopRegionId = topRegionId;
    }

    public long getRegionId() {
        return RegionId;
    }

    public void setRegionId(long regionId) {
        RegionId = regionId;
    }

    public String getRegionFullName() {
        return RegionFullName;
    }

    public void setRegionFullName(String regionFullName) {
        RegionFullName = regionFullName;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserRemark() {
        return UserRemark;
    }

    public void setUserRemark(String userRemark) {
        UserRemark = userRemark;
    }

    /**
     * UserId is a long, with UserName kept beside it as a separate string; the class does not keep
     * the two in step.
     */
    public long getUserId() {
        return UserId;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }

    public String getPaymentTypeName() {
        return PaymentTypeName;
    }

    public void setPaymentTypeName(String paymentTypeName) {
        PaymentTypeName = paymentTypeName;
    }

    /**
     * PaymentTypeName, PaymentTypeGateway and GatewayOrderId are free strings stored and returned
     * exactly as given.
     */
    public String getPaymentTypeGateway() {
        return PaymentTypeGateway;
    }

    public void setPaymentTypeGateway(String paymentTypeGateway) {
        PaymentTypeGateway = paymentTypeGateway;
    }

    public String getGatewayOrderId() {
        return GatewayOrderId;
    }

    public void setGatewayOrderId(String gatewayOrderId) {
        GatewayOrderId = gatewayOrderId;
    }

    public int getIsComment() {
        return IsComment;
    }

    public void setIsComment(int isComment) {
        IsComment = isComment;
    }

    public String getPayRemark() {
        return PayRemark;
    }

    public void setPayRemark(String payRemark) {
        PayRemark = payRemark;
    }

    public String getCloseReason() {
        return CloseReason;
    }

    public void setCloseReason(String closeReason) {
        CloseReason = closeReason;
    }
}
