/*
 * Pairs a head picture identifier with its URL as two plain strings, set and read through getters
 * and setters, with no checks and no parcel support.
 */
package com.prilavia.academy.bean;

/**
 * des:默认图片封装类
 */

public class DefaultHeadPicInfo {

    /**
     * headPicID : d31
     */

    private String headPicID;
    private String url;

    public String getHeadPicID() {
        return headPicID;
    }

    public void setHeadPicID(String headPicID) {
        this.headPicID = headPicID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
