/*
 * Holds three string values, goodsNum, isBind and qualificationNum, and makes them Parcelable so
 * they can pass between Android components. All three are plain text, so callers must interpret
 * them.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ServantSettingInfo implements Parcelable {
    private String goodsNum;
    private String isBind;
    private String qualificationNum;

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getIsBind() {
        return isBind;
    }

    public void setIsBind(String isBind) {
        this.isBind = isBind;
    }

    public String getQualificationNum() {
        return qualificationNum;
    }

    public void setQualificationNum(String qualificationNum) {
        this.qualificationNum = qualificationNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these three back in this exact order; reordering one side
        // alone swaps values.
        dest.writeString(this.goodsNum);
        dest.writeString(this.isBind);
        dest.writeString(this.qualificationNum);
    }

    public ServantSettingInfo() {
    }

    protected ServantSettingInfo(Parcel in) {
        this.goodsNum = in.readString();
        this.isBind = in.readString();
        this.qualificationNum = in.readString();
    }

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray returns an array of
     * nulls for Android to fill.
     */
    public static final Parcelable.Creator<ServantSettingInfo> CREATOR = new Parcelable.Creator<ServantSettingInfo>() {
        @Override
        public ServantSettingInfo createFromParcel(Parcel source) {
            return new ServantSettingInfo(source);
        }

        @Override
        public ServantSettingInfo[] newArray(int size) {
            return new ServantSettingInfo[size];
        }
    };
}
