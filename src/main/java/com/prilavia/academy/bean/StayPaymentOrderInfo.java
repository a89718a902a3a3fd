/*
 * Plain holder for an unpaid order's identifiers, creation time, settlement type, price and
 * payment-method map, filled through setters and read through getters. It does not implement
 * Parcelable and defines no equals or hashCode.
 */
package com.prilavia.academy.bean;

import java.util.Map;

//未支付订单信息
public class StayPaymentOrderInfo {
    private String orderID;
    private String orderNum;
    private String createTime;
    /**
     * These primitive ints default to 0 when never set, while the String fields and the map
     * default to null. An absent value therefore cannot be told apart from a real 0.
     */
    private int settlementType;
    private int realPrice;
    private Map<String,Integer> payMethod;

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

    public int getSettlementType() {
        return settlementType;
    }

    public void setSettlementType(int settlementType) {
        this.settlementType = settlementType;
    }

    public int getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(int realPrice) {
        this.realPrice = realPrice;
    }

    public Map<String, Integer> getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(Map<String, Integer> payMethod) {
        this.payMethod = payMethod;
    }
}
