/*
 * Plain holder of three strings, each with a getter and setter. It is not Parcelable and defines
 * no equals or hashCode, so instances are equal only when they are the same object.
 */
package com.prilavia.academy.bean;

//TalkVip专享特权列表信息
public class TalkVipPrivilegeListInfo {

    private String ticon;
    private String fLine;
    private String sLine;

    public String getTicon() {
        return ticon;
    }

    public void setTicon(String ticon) {
        this.ticon = ticon;
    }

    public String getFLine() {
        return fLine;
    }

    public void setFLine(String fLine) {
        this.fLine = fLine;
    }

    public String getSLine() {
        return sLine;
    }

    public void setSLine(String sLine) {
        this.sLine = sLine;
    }


}
