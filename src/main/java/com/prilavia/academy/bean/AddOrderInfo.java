/*
 * Plain holder for a placed order, with one getter and one setter per field and no checks. Every
 * price, id, time and status is kept as the text received, so parsing and comparison happen in the
 * caller.
 */
package com.prilavia.academy.bean;

import java.util.List;

/**
 * A newly placed order as the backend returns it (prices in cents).
 */
public class AddOrderInfo {

    private String orderID;
    private String orderNum;
    /**
     * Kept as text; nothing here parses the time or assumes a format.
     */
    private String createTime;
    /**
     * A raw status string whose values are not interpreted here.
     */
    private String status;
    private String sellerID;
    private String servantName;
    private String goodsID;
    private String goodsName;
    private String gType; // goods type: 1 words, 2 call, 3 package
    private String baoyue; // "1" = renewed monthly
    private String pic;
    /**
     * Type and time come as two separate lists. Nothing here checks that they have the same length
     * or pairs them up; any index pairing is the reader's job.
     */
    private List<String> goodsType;
    private List<String> goodsTime;
    /**
     * The payable, payment and real price amounts are independent strings, and no relation between
     * them is enforced here.
     */
    private String payable;
    private String payment;
    private String realPrice;
    private String settlementType;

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

    public String getSellerID() {
        return sellerID;
    }

    public void setSellerID(String sellerID) {
        this.sellerID = sellerID;
    }

    public String getServantName() {
        return servantName;
    }

    public void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public String getGoodsID() {
        return goodsID;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getgType() {
        return gType;
    }

    public void setgType(String gType) {
        this.gType = gType;
    }

    public String getBaoyue() {
        return baoyue;
    }

    public void setBaoyue(String baoyue) {
        this.baoyue = baoyue;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object.
     */
    public List<String> getGoodsType() {
        return goodsType;
    }

    /**
     * Stores the given reference without copying it; the same holds for setGoodsTime.
     */
    public void setGoodsType(List<String> goodsType) {
        this.goodsType = goodsType;
    }

    public List<String> getGoodsTime() {
        return goodsTime;
    }

    public void setGoodsTime(List<String> goodsTime) {
        this.goodsTime = goodsTime;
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

    public String getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(String realPrice) {
        this.realPrice = realPrice;
    }

    public String getSettlementType() {
        return settlementType;
    }

    public void setSettlementType(String settlementType) {
        this.settlementType = settlementType;
    }
}
