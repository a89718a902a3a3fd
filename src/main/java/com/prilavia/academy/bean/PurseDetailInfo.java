/*
 * Plain holder of one entry, all text. money is an amount in cents and moneyType gives its sign,
 * so a reader combines the two; for example, money "500" with a moneyType marking a debit reads as
 * -5.00.
 */
package com.prilavia.academy.bean;

/**
 * One wallet entry: title, time, type, sign (moneyType) and amount in cents.
 */
public class PurseDetailInfo {

    private String title;
    private String time;
    private String type;
    private String moneyType;
    private String money;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(String moneyType) {
        this.moneyType = moneyType;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
