/*
 * Carries a user's profile as plain strings and a TagInfo list, filled through setters and read
 * back through getters, with no parcel support. Its fields are a subset of UserDetailInfo's: it
 * has no mobile number, qualification list, auth statuses, education, award, feedback rate,
 * evaluation list or server status. Only isDefaultHead computes anything; every other method
 * stores or returns a field unchanged.
 */
package com.prilavia.academy.bean;

import java.util.List;

/**
 * No constructor is declared, so every field starts null until its setter runs.
 */
public class UserInfo {
    private String userID; // 用户ID
    private String nickName; // 呢称
    private String headPicUrl;// 头像地址
    private String headStatus;// 头像状态
    private String type;// 顾问类型
    private List<TagInfo> skilledField;// 擅长领域
    private String inquiries;// 咨询次数
    private String evaluation;// 评分
    private String introduction;// 个人简介
    private String vipJHC;// 金话筒
    private String vipJHS;// 银话筒
    private String prilaviaGold;// 百合币
    private String qsStatus; // 签约状态
    private String qtStatus; // 训练状态
    private String userSign;// 用户签名
    private String accountType;// 账户类型
    private String onlineStatus;// 是否在线
    private String token;// Token
    private String goodID;// 显示用户ID
    private String headPicID;// 大于0时为系统头像
    private String sayHiOpen;// 是否开放sayhi
    private String sayHi;// sayhi内容
    private String realName;// 真实名字
    private String sayHiStatus;// 是否发送过sayhi


    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPicUrl() {
        return headPicUrl;
    }

    public void setHeadPicUrl(String headPicUrl) {
        this.headPicUrl = headPicUrl;
    }

    public String getHeadStatus() {
        return headStatus;
    }

    public void setHeadStatus(String headStatus) {
        this.headStatus = headStatus;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it are seen through
     * this object.
     */
    public List<TagInfo> getSkilledField() {
        return skilledField;
    }

    public void setSkilledField(List<TagInfo> skilledField) {
        this.skilledField = skilledField;
    }

    public String getInquiries() {
        return inquiries;
    }

    public void setInquiries(String inquiries) {
        this.inquiries = inquiries;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getVipJHC() {
        return vipJHC;
    }

    public void setVipJHC(String vipJHC) {
        this.vipJHC = vipJHC;
    }

    public String getVipJHS() {
        return vipJHS;
    }

    public void setVipJHS(String vipJHS) {
        this.vipJHS = vipJHS;
    }

    public String getPrilaviaGold() {
        return prilaviaGold;
    }

    public void setPrilaviaGold(String prilaviaGold) {
        this.prilaviaGold = prilaviaGold;
    }

    public String getQsStatus() {
        return qsStatus;
    }

    public void setQsStatus(String qsStatus) {
        this.qsStatus = qsStatus;
    }

    public String getQtStatus() {
        return qtStatus;
    }

    public void setQtStatus(String qtStatus) {
        this.qtStatus = qtStatus;
    }

    public String getUserSign() {
        return userSign;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns goodID exactly as stored, with no fallback to userID. It can therefore return null
     * or "0" where UserDetailInfo.getGoodID would return userID.
     */
    public String getGoodID() {
        return goodID;
    }

    public void setGoodID(String goodID) {
        this.goodID = goodID;
    }

    public String getHeadPicID() {
        return headPicID;
    }

    public void setHeadPicID(String headPicID) {
        this.headPicID = headPicID;
    }

    public String getSayHiOpen() {
        return sayHiOpen;
    }

    public void setSayHiOpen(String sayHiOpen) {
        this.sayHiOpen = sayHiOpen;
    }

    public String getSayHi() {
        return sayHi;
    }

    public void setSayHi(String sayHi) {
        this.sayHi = sayHi;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getSayHiStatus() {
        return sayHiStatus;
    }

    public void setSayHiStatus(String sayHiStatus) {
        this.sayHiStatus = sayHiStatus;
    }


    /**
     * Parses headPicID and returns true when it is above zero. For example, "7" gives true and "0"
     * gives false. Because fields start null, calling this before setHeadPicID, or with a blank or
     * non-numeric value, throws NumberFormatException.
     */
    public boolean isDefaultHead() {
        return Integer.valueOf(headPicID) > 0;
    }
}
