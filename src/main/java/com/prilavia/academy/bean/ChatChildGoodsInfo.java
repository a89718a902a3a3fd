/*
 * Both values are stored as strings, so uSeconds must be parsed before any arithmetic. The
 * accessor names keep the lower-case u, as in getuSeconds.
 */
package com.prilavia.academy.bean;

/**
 * One part of a chat goods item: its service type (uType) and length in seconds (uSeconds).
 */
public class ChatChildGoodsInfo {

    private String uType;
    private String uSeconds;

    public String getuType() {
        return uType;
    }

    public void setuType(String uType) {
        this.uType = uType;
    }

    public String getuSeconds() {
        return uSeconds;
    }

    public void setuSeconds(String uSeconds) {
        this.uSeconds = uSeconds;
    }
}
