/*
 * Bundles six string values, a url, user and goods ids, and cur id, type and tab, so they can be
 * handed between Android components as one Parcelable. It has no logic of its own, and every field
 * starts null until its setter runs or it is read back from a Parcel.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ParamsBean implements Parcelable {
    private String url;
    private String userID;
    private String goodsID;
    private String curID;
    private String curType;
    private String curTab;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getGoodsID() {
        return goodsID;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public String getCurID() {
        return curID;
    }

    public void setCurID(String curID) {
        this.curID = curID;
    }

    public String getCurType() {
        return curType;
    }

    public void setCurType(String curType) {
        this.curType = curType;
    }

    public String getCurTab() {
        return curTab;
    }

    public void setCurTab(String curTab) {
        this.curTab = curTab;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order url, userID, goodsID, curID, curType, curTab must match the reads in the
        // Parcel constructor, or values land in the wrong fields.
        dest.writeString(this.url);
        dest.writeString(this.userID);
        dest.writeString(this.goodsID);
        dest.writeString(this.curID);
        dest.writeString(this.curType);
        dest.writeString(this.curTab);
    }

    /**
     * Lets callers create an empty instance and fill it field by field with setters.
     */
    public ParamsBean() {
    }

    protected ParamsBean(Parcel in) {
        this.url = in.readString();
        this.userID = in.readString();
        this.goodsID = in.readString();
        this.curID = in.readString();
        this.curType = in.readString();
        this.curTab = in.readString();
    }

    /**
     * Android uses this to rebuild instances and arrays when unparcelling; newArray only
     * allocates, leaving every slot null.
     */
    public static final Creator<ParamsBean> CREATOR = new Creator<ParamsBean>() {
        @Override
        public ParamsBean createFromParcel(Parcel source) {
            return new ParamsBean(source);
        }

        @Override
        public ParamsBean[] newArray(int size) {
            return new ParamsBean[size];
        }
    };
}
