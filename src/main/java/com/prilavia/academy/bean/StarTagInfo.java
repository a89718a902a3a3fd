/*
 * Parcelable, so chosen tags can be handed to another screen in an Intent; only id and tagName
 * travel, and both are text that may be null.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An evaluation tag offered for a star level.
 */
public class StarTagInfo implements Parcelable {

    private String id;
    private String tagName;

    public StarTagInfo() {
    }

    /**
     * Reads id and then tagName, the order in which writeToParcel writes them; the two orders must
     * change together.
     */
    protected StarTagInfo(Parcel in) {
        id = in.readString();
        tagName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(tagName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The static CREATOR that Android uses to rebuild tags, and arrays of them, from a Parcel.
     */
    public static final Creator<StarTagInfo> CREATOR = new Creator<StarTagInfo>() {
        @Override
        public StarTagInfo createFromParcel(Parcel in) {
            return new StarTagInfo(in);
        }

        @Override
        public StarTagInfo[] newArray(int size) {
            return new StarTagInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
