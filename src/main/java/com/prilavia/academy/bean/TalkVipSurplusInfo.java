/*
 * Has two parts: a summery with the remaining minutes and the end day, and a list with one entry
 * per order. Both are null until set, and every value inside is text, so the reader parses counts
 * and dates.
 */
package com.prilavia.academy.bean;

import java.util.List;

/**
 * What is left of a VIP membership: a summary (minutes left, valid until) and its orders.
 */
public class TalkVipSurplusInfo {

    private SummeryBean summery;
    private List<ListBean> list;

    public SummeryBean getSummery() {
        return summery;
    }

    public void setSummery(SummeryBean summery) {
        this.summery = summery;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Nested static holder. rMinute is the minutes left as text, so "90" is an hour and a half,
     * and toDay is the valid-until text. Its accessors are getRMinute and setRMinute, with a
     * capital R.
     */
    public static class SummeryBean {

        private String rMinute;
        private String toDay;

        public String getRMinute() {
            return rMinute;
        }

        public void setRMinute(String rMinute) {
            this.rMinute = rMinute;
        }

        public String getToDay() {
            return toDay;
        }

        public void setToDay(String toDay) {
            this.toDay = toDay;
        }
    }

    /**
     * One order of the membership: its two identifiers orderID and orderNO, the creation time,
     * uName, picture, goodsTime and status, all text and null when absent.
     */
    public static class ListBean {

        private String orderID;
        private String orderNO;
        private String createTime;
        private String uName;
        private String pic;
        private String goodsTime;
        private String status;

        public String getOrderID() {
            return orderID;
        }

        public void setOrderID(String orderID) {
            this.orderID = orderID;
        }

        public String getOrderNO() {
            return orderNO;
        }

        public void setOrderNO(String orderNO) {
            this.orderNO = orderNO;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getUName() {
            return uName;
        }

        public void setUName(String uName) {
            this.uName = uName;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getGoodsTime() {
            return goodsTime;
        }

        public void setGoodsTime(String goodsTime) {
            this.goodsTime = goodsTime;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
