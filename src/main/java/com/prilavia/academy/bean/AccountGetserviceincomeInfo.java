/*
 * Stores three amounts as strings with plain accessors and parses or checks none of them. Turning
 * the text into numbers and formatting cents for display is left to the caller.
 */
package com.prilavia.academy.bean;

/**
 * A counsellor's income summary: balance, yesterday's and all income, in cents.
 */
public class AccountGetserviceincomeInfo {

    private String balance;
    private String yesterdayIncome;
    private String allIncome;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getYesterdayIncome() {
        return yesterdayIncome;
    }

    public void setYesterdayIncome(String yesterdayIncome) {
        this.yesterdayIncome = yesterdayIncome;
    }

    public String getAllIncome() {
        return allIncome;
    }

    public void setAllIncome(String allIncome) {
        this.allIncome = allIncome;
    }
}
