/*
 * Groups two DepleteChildServiceInfo values, under call and words, with a consumeNum count held as
 * text; it is a plain holder with getters and setters, is not Parcelable and applies no checks.
 */
package com.prilavia.academy.bean;

/**
 * des:统计剩余消耗服务
 */

public class DepleteServiceInfo {

    private DepleteChildServiceInfo call;
    private DepleteChildServiceInfo words;
    private String consumeNum;

    public DepleteChildServiceInfo getCall() {
        return call;
    }

    public void setCall(DepleteChildServiceInfo call) {
        this.call = call;
    }

    public DepleteChildServiceInfo getWords() {
        return words;
    }

    public void setWords(DepleteChildServiceInfo words) {
        this.words = words;
    }

    public String getConsumeNum() {
        return consumeNum;
    }

    public void setConsumeNum(String consumeNum) {
        this.consumeNum = consumeNum;
    }
}
