/*
 * Plain holder of one order's fields. Every value except payMethod is text, so readers must parse
 * amounts, times and the status or compare them as strings. Any field the source leaves out stays
 * null.
 */
package com.prilavia.academy.bean;

import java.util.Map;

/**
 * An order as shown on the pay screens (prices in cents; payMethod: channel name to flag).
 */
public class OrderDetails {

    /**
     * orderID and orderNum are two separate identifiers; neither is derived from the other here.
     */
    private String orderID;
    private String orderNum;
    /**
     * createTime, like payTime and payEnd below, is kept as text, and no format is checked here.
     */
    private String createTime;
    private String status;
    private String userID;
    private String userName;
    private String servantName;
    /**
     * The goods fields (name, type, time and picture) describe what was bought; this class
     * validates none of them.
     */
    private String goodsName;
    private String goodsType;
    private String goodsTime;
    private String pic;
    /**
     * isBaoyue is a text value, not a boolean, so compare it as a string.
     */
    private String isBaoyue;
    private String vipFreeTime;
    /**
     * payable and payment are both cents as text, for example "1990" for 19.90. Parse them before
     * comparing, since string order puts "900" after "1990".
     */
    private String payable;
    private String payment;
    private String settlementType;
    /**
     * Maps a channel name to an Integer flag. The whole map is null when not set, and get on an
     * unknown channel returns null, which throws if it is unboxed straight into an int, as in int
     * f = payMethod.get("x").
     */
    private Map<String, Integer> payMethod;
    /**
     * Unlike the payMethod map, payedMth is a single text value.
     */
    private String payedMth;
    private String payTime;
    private String payEnd;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getServantName() {
        return servantName;
    }

    public void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public String getGoodsTime() {
        return goodsTime;
    }

    public void setGoodsTime(String goodsTime) {
        this.goodsTime = goodsTime;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getIsBaoyue() {
        return isBaoyue;
    }

    public void setIsBaoyue(String isBaoyue) {
        this.isBaoyue = isBaoyue;
    }

    public String getVipFreeTime() {
        return vipFreeTime;
    }

    public void setVipFreeTime(String vipFreeTime) {
        this.vipFreeTime = vipFreeTime;
    }

    public String getPayable() {
        return payable;
    }

    public void setPayable(String payable) {
        this.payable = payable;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getSettlementType() {
        return settlementType;
    }

    public void setSettlementType(String settlementType) {
        this.settlementType = settlementType;
    }

    public Map<String, Integer> getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(Map<String, Integer> payMethod) {
        this.payMethod = payMethod;
    }

    public String getPayedMth() {
        return payedMth;
    }

    public void setPayedMth(String payedMth) {
        this.payedMth = payedMth;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getPayEnd() {
        return payEnd;
    }

    public void setPayEnd(String payEnd) {
        this.payEnd = payEnd;
    }
}
