/*
 * Parcelable, so tags can be passed between screens; every field is text except params, which is a
 * nested Parcelable. Because equals and hashCode use only tag, sets, maps and list lookups treat
 * two tags with the same text as one, even when their ids, icons or review states differ.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A skill tag (category): its text, icon and ids, what it opens (type, params), and for a
 * counsellor's own tag whether it passed review (isPassed "1"). Two tags are equal when their
 * text is.
 */
public class TagInfo implements Parcelable {

    private String id;
    private String tagId;
    private String tag;
    private String icon;
    private String type;
    private String isPassed;
    private ParamsBean params;

    public TagInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, ending with params.
     * ParamsBean's class loader is passed so the nested object can be rebuilt, and a params
     * written as null reads back as null.
     */
    protected TagInfo(Parcel in) {
        id = in.readString();
        tagId = in.readString();
        tag = in.readString();
        icon = in.readString();
        type = in.readString();
        isPassed = in.readString();
        params = in.readParcelable(ParamsBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(tagId);
        dest.writeString(tag);
        dest.writeString(icon);
        dest.writeString(type);
        dest.writeString(isPassed);
        dest.writeParcelable(params, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TagInfo> CREATOR = new Creator<TagInfo>() {
        @Override
        public TagInfo createFromParcel(Parcel in) {
            return new TagInfo(in);
        }

        @Override
        public TagInfo[] newArray(int size) {
            return new TagInfo[size];
        }
    };

    /**
     * Checks identity first, then compares tag null-safely. Two tags whose tag is null are equal,
     * and "Math" equals "Math" whatever the ids; any non-TagInfo, including null, gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TagInfo)) {
            return false;
        }
        String other = ((TagInfo) o).tag;
        return tag == null ? other == null : tag.equals(other);
    }

    /**
     * Built from tag alone so that it agrees with equals, and a null tag hashes to 0. Changing tag
     * while the object sits in a HashSet leaves it in the wrong bucket.
     */
    @Override
    public int hashCode() {
        return tag == null ? 0 : tag.hashCode();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsPassed() {
        return isPassed;
    }

    public void setIsPassed(String isPassed) {
        this.isPassed = isPassed;
    }

    public ParamsBean getParams() {
        return params;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }
}
