/*
 * Filter and paging values for an order list request. It has setters only, so it is written here
 * and read where it is serialized.
 */
package com.melvolor.watershopclient.model;

/**
 * 订单列表查询条件
 */
public class OrderListQuery {

    private int OrderStatus; //0 全部
    private int PageNo;
    private int PageSize;

    public void setOrderStatus(int orderStatus) {
        OrderStatus = orderStatus;
    }

    public void setPageNo(int pageNo) {
        PageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
    }
}
