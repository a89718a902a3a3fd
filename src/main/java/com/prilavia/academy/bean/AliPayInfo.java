/*
 * Stores the three values as given and checks nothing. Deciding from sCode whether res can be used
 * is left to the caller.
 */
package com.prilavia.academy.bean;

/**
 * The backend's answer to an Alipay order payment: sCode/sMsg and the signed order string (res).
 */
public class AliPayInfo {

    private int sCode;
    private String sMsg;
    private String res;

    public int getSCode() {
        return sCode;
    }

    public void setSCode(int sCode) {
        this.sCode = sCode;
    }

    public String getSMsg() {
        return sMsg;
    }

    public void setSMsg(String sMsg) {
        this.sMsg = sMsg;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }
}
