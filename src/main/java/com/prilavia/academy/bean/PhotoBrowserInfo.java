/*
 * Carries the state a photo browser opens with, a start page and a map of selected pictures, as a
 * Parcelable so it can travel between Android components.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class PhotoBrowserInfo implements Parcelable {
    private int browserStartIndex;//打开图片浏览器时所处于页码
    private Map<Integer, Integer> selectIndexMap;//多选的条件下，管理已选择的图片

    public PhotoBrowserInfo() {
    }

    protected PhotoBrowserInfo(Parcel in) {
        browserStartIndex = in.readInt();
        // Integer keys and values are handled by Parcel itself, so HashMap's class loader is
        // enough; the map comes back as a HashMap, or as null if null was written.
        selectIndexMap = in.readHashMap(HashMap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(browserStartIndex);
        dest.writeMap(selectIndexMap);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoBrowserInfo> CREATOR = new Creator<PhotoBrowserInfo>() {
        @Override
        public PhotoBrowserInfo createFromParcel(Parcel in) {
            return new PhotoBrowserInfo(in);
        }

        @Override
        public PhotoBrowserInfo[] newArray(int size) {
            return new PhotoBrowserInfo[size];
        }
    };

    public int getBrowserStartIndex() {
        return browserStartIndex;
    }

    public void setBrowserStartIndex(int browserStartIndex) {
        this.browserStartIndex = browserStartIndex;
    }

    public Map<Integer, Integer> getSelectIndexMap() {
        return selectIndexMap;
    }

    /**
     * Stores the given map reference, not a copy.
     */
    public void setSelectIndexMap(Map<Integer, Integer> selectIndexMap) {
        this.selectIndexMap = selectIndexMap;
    }
}
