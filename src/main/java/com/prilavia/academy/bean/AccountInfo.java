/*
 * Holds an account's gold and otayonii values as strings, with plain getters and setters and no
 * checks.
 */
package com.prilavia.academy.bean;

public class AccountInfo {

    private String gold;
    private String otayonii;

    public AccountInfo() {
    }

    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public String getOtayonii() {
        return otayonii;
    }

    public void setOtayonii(String otayonii) {
        this.otayonii = otayonii;
    }

}
