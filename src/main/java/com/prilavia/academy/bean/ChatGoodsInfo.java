/*
 * Holds one chat goods record as strings: name, id, type, status, release, current and old price,
 * and user id. It also holds a list of ChatChildGoodsInfo children. It has only getters and
 * setters, does no parsing or checking, and is not Parcelable.
 */
package com.prilavia.academy.bean;

import java.util.List;

public class ChatGoodsInfo {

    private String gName;
    private String id;
    private String gType;
    private String status;
    private String gRelease;
    /**
     * Both prices are text, so any arithmetic on them needs parsing by the caller.
     */
    private String gPrice;
    private String userID;
    private String oldPrice;
    private List<ChatChildGoodsInfo> gInfo;

    public String getgName() {
        return gName;
    }

    public void setgName(String gName) {
        this.gName = gName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public List<ChatChildGoodsInfo> getgInfo() {
        return gInfo;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes the caller makes to that
     * list show here.
     */
    public void setgInfo(List<ChatChildGoodsInfo> gInfo) {
        this.gInfo = gInfo;
    }

    public String getgType() {
        return gType;
    }

    public void setgType(String gType) {
        this.gType = gType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getgRelease() {
        return gRelease;
    }

    public void setgRelease(String gRelease) {
        this.gRelease = gRelease;
    }

    public String getgPrice() {
        return gPrice;
    }

    public void setgPrice(String gPrice) {
        this.gPrice = gPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

}
