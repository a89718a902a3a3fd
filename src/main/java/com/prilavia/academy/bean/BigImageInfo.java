/*
 * Carries one image URL and its index through an Android Parcel. writeToParcel writes the url and
 * then the index, and the Parcel constructor, reached through CREATOR, reads them back in that
 * order.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BigImageInfo implements Parcelable {
    private String url;
    private int index;

    public BigImageInfo() {

    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeInt(this.index);
    }

    /**
     * Must read url before index, mirroring writeToParcel; a String read where the int was written
     * would misplace both values.
     */
    protected BigImageInfo(Parcel in) {
        this.url = in.readString();
        this.index = in.readInt();
    }

    public static final Parcelable.Creator<BigImageInfo> CREATOR = new Parcelable.Creator<BigImageInfo>() {
        @Override
        public BigImageInfo createFromParcel(Parcel source) {
            return new BigImageInfo(source);
        }

        @Override
        public BigImageInfo[] newArray(int size) {
            return new BigImageInfo[size];
        }
    };
}
