/*
 * Holds one entry of a listener list as a plain mutable bean. It keeps an id, name, role and role
 * detail, status, head image URL, info text, consult count, score, prilaviaCoin and vipJHS values,
 * all as strings, plus a list of tags. It has no logic, no Parcelable support and no defaults, so
 * every field, tagList included, stays null until its setter runs.
 */
package com.prilavia.academy.bean;

import java.util.List;

public class ListenerListInfo {
    private String tID;
    private String tName;
    private String tRole;
    private String tRoleDetail;
    private String tStatus;
    private String tHeadUrl;
    private String tInfo;
    /**
     * Counts and scores are stored as text, so callers must parse consultCount and tScore
     * themselves before doing arithmetic; nothing here checks that they hold numbers.
     */
    private String consultCount;
    private String tScore;
    private String prilaviaCoin;
    private String vipJHS;
    private List<String> tagList;

    /**
     * Accessor names put the field name unchanged after get or set, so tID gives gettID rather
     * than getTID.
     */
    public String gettID() {
        return tID;
    }

    public void settID(String tID) {
        this.tID = tID;
    }

    public String gettName() {
        return tName;
    }

    public void settName(String tName) {
        this.tName = tName;
    }

    public String gettRole() {
        return tRole;
    }

    public void settRole(String tRole) {
        this.tRole = tRole;
    }

    public String gettRoleDetail() {
        return tRoleDetail;
    }

    public void settRoleDetail(String tRoleDetail) {
        this.tRoleDetail = tRoleDetail;
    }

    public String gettStatus() {
        return tStatus;
    }

    public void settStatus(String tStatus) {
        this.tStatus = tStatus;
    }

    public String gettHeadUrl() {
        return tHeadUrl;
    }

    public void settHeadUrl(String tHeadUrl) {
        this.tHeadUrl = tHeadUrl;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public String gettInfo() {
        return tInfo;
    }

    public void settInfo(String tInfo) {
        this.tInfo = tInfo;
    }

    public String getConsultCount() {
        return consultCount;
    }

    public void setConsultCount(String consultCount) {
        this.consultCount = consultCount;
    }

    public String gettScore() {
        return tScore;
    }

    public void settScore(String tScore) {
        this.tScore = tScore;
    }

    public String getPrilaviaCoin() {
        return prilaviaCoin;
    }

    public void setPrilaviaCoin(String prilaviaCoin) {
        this.prilaviaCoin = prilaviaCoin;
    }

    public String getVipJHS() {
        return vipJHS;
    }

    public void setVipJHS(String vipJHS) {
        this.vipJHS = vipJHS;
    }
}
