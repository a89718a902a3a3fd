/*
 * Describes one commodity entry as six ints and six strings, and implements Parcelable.
 * writeToParcel interleaves writeInt and writeString calls in field order, and the Parcel
 * constructor, reached through CREATOR, must issue the matching reads in exactly that sequence. No
 * equals or hashCode is defined, so instances are equal only when they are the same object.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TalkVipCommodityListsInfo implements Parcelable {

    /**
     * Each int field defaults to 0 and survives a parcel round trip unchanged, so an unset price
     * or status looks the same as a real 0.
     */
    private int id;
    private int userID;
    private int gPrice;
    private String gName;
    private int status;
    private int gRelease;
    private String gType;
    private String baoyue;
    private String msg;
    private String appleID;
    private int oldPrice;
    private String statusMsg;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getGPrice() {
        return gPrice;
    }

    public void setGPrice(int gPrice) {
        this.gPrice = gPrice;
    }

    public String getGName() {
        return gName;
    }

    public void setGName(String gName) {
        this.gName = gName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getGRelease() {
        return gRelease;
    }

    public void setGRelease(int gRelease) {
        this.gRelease = gRelease;
    }

    public String getGType() {
        return gType;
    }

    public void setGType(String gType) {
        this.gType = gType;
    }

    public String getBaoyue() {
        return baoyue;
    }

    public void setBaoyue(String baoyue) {
        this.baoyue = baoyue;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getAppleID() {
        return appleID;
    }

    public void setAppleID(String appleID) {
        this.appleID = appleID;
    }

    public int getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(int oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    @Override
    public int describeContents() {
        // No field is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints and strings alternate here. If a writeInt and a writeString trade places without
        // the same change in the constructor, readInt would consume part of a string's encoding,
        // and every following field would be misread.
        dest.writeInt(this.id);
        dest.writeInt(this.userID);
        dest.writeInt(this.gPrice);
        dest.writeString(this.gName);
        dest.writeInt(this.status);
        dest.writeInt(this.gRelease);
        dest.writeString(this.gType);
        dest.writeString(this.baoyue);
        dest.writeString(this.msg);
        dest.writeString(this.appleID);
        dest.writeInt(this.oldPrice);
        dest.writeString(this.statusMsg);
    }

    public TalkVipCommodityListsInfo() {
    }

    /**
     * Mirrors writeToParcel read for read, using readInt wherever an int was written and
     * readString wherever a string was written. Strings written as null come back as null.
     */
    protected TalkVipCommodityListsInfo(Parcel in) {
        this.id = in.readInt();
        this.userID = in.readInt();
        this.gPrice = in.readInt();
        this.gName = in.readString();
        this.status = in.readInt();
        this.gRelease = in.readInt();
        this.gType = in.readString();
        this.baoyue = in.readString();
        this.msg = in.readString();
        this.appleID = in.readString();
        this.oldPrice = in.readInt();
        this.statusMsg = in.readString();
    }

    /**
     * Android's unparcelling looks up this field by name. newArray only allocates an array of
     * nulls for the framework to fill.
     */
    public static final Creator<TalkVipCommodityListsInfo> CREATOR = new Creator<TalkVipCommodityListsInfo>() {
        @Override
        public TalkVipCommodityListsInfo createFromParcel(Parcel source) {
            return new TalkVipCommodityListsInfo(source);
        }

        @Override
        public TalkVipCommodityListsInfo[] newArray(int size) {
            return new TalkVipCommodityListsInfo[size];
        }
    };
}
