/*
 * Holds four values of a placed top-up order with plain accessors and no checks. orderID and
 * orderNum are separate fields, and realPrice stays text, so converting it to a number is left to
 * the caller.
 */
package com.prilavia.academy.bean;

/**
 * A coin top-up order just placed (price in cents).
 */
public class BHCoinChargeInfo {

    private String orderID;
    private String orderNum;
    private String createTime;
    private String realPrice;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(String realPrice) {
        this.realPrice = realPrice;
    }
}
