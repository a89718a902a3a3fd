/*
 * Parcelable, so picked photos can be handed between screens. The public constructor fills only
 * the id and path; the thumbnail path stays null until setPhotoThumbnailPath is called, and
 * callers must expect that before using it.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo on the phone: its media id, file path and (if the system made one) thumbnail path.
 */
public class LocalPhotoInfo implements Parcelable {

    private String photoId;
    private String photoPath;
    private String photoThumbnailPath;

    public LocalPhotoInfo(String photoId, String photoPath) {
        this.photoId = photoId;
        this.photoPath = photoPath;
    }

    /**
     * Rebuilds the object from a Parcel in the order writeToParcel used: id, path, thumbnail; a
     * null thumbnail is written and read back as null.
     */
    protected LocalPhotoInfo(Parcel in) {
        photoId = in.readString();
        photoPath = in.readString();
        photoThumbnailPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photoId);
        dest.writeString(photoPath);
        dest.writeString(photoThumbnailPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this static CREATOR to recreate the object, and arrays of it, from a Parcel.
     */
    public static final Creator<LocalPhotoInfo> CREATOR = new Creator<LocalPhotoInfo>() {
        @Override
        public LocalPhotoInfo createFromParcel(Parcel in) {
            return new LocalPhotoInfo(in);
        }

        @Override
        public LocalPhotoInfo[] newArray(int size) {
            return new LocalPhotoInfo[size];
        }
    };

    public String getPhotoPath() {
        return photoPath;
    }

    public String getPhotoThumbnailPath() {
        return photoThumbnailPath;
    }

    public void setPhotoThumbnailPath(String photoThumbnailPath) {
        this.photoThumbnailPath = photoThumbnailPath;
    }
}
