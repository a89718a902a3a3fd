/*
 * Describes a local photo album, with its id, name and list of LocalPhotoInfo entries, and lets
 * Android pass it between components as a Parcel. The Parcel constructor must read fields in the
 * same order writeToParcel writes them: id, name, then the photo list.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LocalAlbumInfo implements Parcelable {
    private String localAlbumId;
    private String localAlbumName;
    private List<LocalPhotoInfo> localPhotoInfos;

    /**
     * Leaves localPhotoInfos null; use the two-argument constructor or setLocalPhotoInfos before
     * adding photos.
     */
    public LocalAlbumInfo() {
    }

    public LocalAlbumInfo(String localAlbumId, String localAlbumName) {
        this.localAlbumId = localAlbumId;
        this.localAlbumName = localAlbumName;
        localPhotoInfos = new ArrayList<>();
    }

    protected LocalAlbumInfo(Parcel in) {
        localAlbumId = in.readString();
        localAlbumName = in.readString();
        // Each photo is rebuilt through LocalPhotoInfo.CREATOR; a null list written by
        // writeTypedList comes back as null rather than empty.
        localPhotoInfos = in.createTypedArrayList(LocalPhotoInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localAlbumId);
        dest.writeString(localAlbumName);
        dest.writeTypedList(localPhotoInfos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalAlbumInfo> CREATOR = new Creator<LocalAlbumInfo>() {
        @Override
        public LocalAlbumInfo createFromParcel(Parcel in) {
            return new LocalAlbumInfo(in);
        }

        @Override
        public LocalAlbumInfo[] newArray(int size) {
            return new LocalAlbumInfo[size];
        }
    };

    public String getLocalAlbumId() {
        return localAlbumId;
    }

    public void setLocalAlbumId(String localAlbumId) {
        this.localAlbumId = localAlbumId;
    }

    public String getLocalAlbumName() {
        return localAlbumName;
    }

    public void setLocalAlbumName(String localAlbumName) {
        this.localAlbumName = localAlbumName;
    }

    public List<LocalPhotoInfo> getLocalPhotoInfos() {
        return localPhotoInfos;
    }

    /**
     * Stores the given reference itself, so later changes to the passed list show through
     * getLocalPhotoInfos.
     */
    public void setLocalPhotoInfos(List<LocalPhotoInfo> localPhotoInfos) {
        this.localPhotoInfos = localPhotoInfos;
    }
}
