/*
 * Both values are text; payable holds cents, so "990" stands for 9.90 and must be parsed before
 * any sum or display.
 */
package com.prilavia.academy.bean;

/**
 * A lesson order just placed: its id and the price to pay (cents).
 */
public class LessonOrderInfo {

    private String orderID;
    private String payable;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getPayable() {
        return payable;
    }

    public void setPayable(String payable) {
        this.payable = payable;
    }
}
