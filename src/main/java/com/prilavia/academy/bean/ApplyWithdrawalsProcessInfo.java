/*
 * Five string fields with plain accessors. Nothing is parsed or checked, so the month, account,
 * amounts and status stay in the text form the backend sent.
 */
package com.prilavia.academy.bean;

/**
 * One withdrawal in progress: month, account, amount and tax (cents) and status.
 */
public class ApplyWithdrawalsProcessInfo {

    /**
     * Not parsed here; its format is whatever the source supplies.
     */
    private String yearmonth;
    private String baccount;
    private String tixianJine; // amount withdrawn
    private String taxJine; // tax
    /**
     * Raw status text; the values it can take are not defined in this class.
     */
    private String status;

    public String getYearmonth() {
        return yearmonth;
    }

    public void setYearmonth(String yearmonth) {
        this.yearmonth = yearmonth;
    }

    public String getBaccount() {
        return baccount;
    }

    public void setBaccount(String baccount) {
        this.baccount = baccount;
    }

    public String getTixianJine() {
        return tixianJine;
    }

    public void setTixianJine(String tixianJine) {
        this.tixianJine = tixianJine;
    }

    public String getTaxJine() {
        return taxJine;
    }

    public void setTaxJine(String taxJine) {
        this.taxJine = taxJine;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
