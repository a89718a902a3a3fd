/*
 * Parcelable so it can travel in an Intent or Bundle. writeToParcel and the Parcel constructor
 * must use the same order: tag, icon, then the tag list. A new field must go into both at the same
 * place, or every later value is read into the wrong field. The tag list is written as a typed
 * list, so TagInfo must supply its own CREATOR.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A category of skill tags: its name, icon and the tags in it.
 */
public class CategorieTagInfo implements Parcelable {

    private String tag;
    private String icon;
    private List<TagInfo> tags;

    /**
     * Creates an empty object for setters or a mapper to fill.
     */
    public CategorieTagInfo() {
    }

    protected CategorieTagInfo(Parcel in) {
        tag = in.readString();
        icon = in.readString();
        // Returns null when a null list was written, so tags can be null after unparcelling.
        tags = in.createTypedArrayList(TagInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
        dest.writeString(icon);
        dest.writeTypedList(tags);
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors, so no content flags are reported.
        return 0;
    }

    public static final Creator<CategorieTagInfo> CREATOR = new Creator<CategorieTagInfo>() {
        @Override
        public CategorieTagInfo createFromParcel(Parcel in) {
            return new CategorieTagInfo(in);
        }

        @Override
        public CategorieTagInfo[] newArray(int size) {
            return new CategorieTagInfo[size];
        }
    };

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<TagInfo> getTags() {
        return tags;
    }

    public void setTags(List<TagInfo> tags) {
        this.tags = tags;
    }
}
