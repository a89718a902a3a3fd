/*
 * Plain holder for the eight bound user fields. All are strings and null until set. ParamsBuilder
 * sends each under a fixed short key: id as ap, register channel as aq, sex as ar, age as as, type
 * as at, level as au, province as av and city as aw. Fields left null or empty are omitted.
 */
package com.bratador.analysis;

/**
 * The app's user as bound with SjkAgent.bindUserInfo; SessionTracker stores it under the short
 * keys ap..aw and ParamsBuilder sends it with every event.
 */
public class UserBean {

    private String userId;

    private String userRegisterChannel;

    private String userSex;

    /**
     * Age is text and is sent exactly as set, with no range check.
     */
    private String userAge;

    private String userType;

    private String userLevel;

    private String userProvince;

    private String userCity;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserRegisterChannel() {
        return userRegisterChannel;
    }

    public void setUserRegisterChannel(String userRegisterChannel) {
        this.userRegisterChannel = userRegisterChannel;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getUserAge() {
        return userAge;
    }

    public void setUserAge(String userAge) {
        this.userAge = userAge;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public String getUserProvince() {
        return userProvince;
    }

    public void setUserProvince(String userProvince) {
        this.userProvince = userProvince;
    }

    public String getUserCity() {
        return userCity;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }
}
