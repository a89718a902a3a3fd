/*
 * Holds a user's ID, head picture URL and nickname, together with a list of StarTagInfo entries
 * under judge, and moves all of it through a Parcel. writeToParcel writes the three strings and
 * then the list as a typed list. The Parcel constructor reads them back in that order and rebuilds
 * the list elements with StarTagInfo.CREATOR.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * des:评论标签的Bean
 */

public class EvaluateTagInfo implements Parcelable {


    /**
     * judge : [{"judgeID":"","judgeName":"老师讲课易懂"},{"judgeID":"","judgeName":"老师态度好"},{"judgeID":"","judgeName":"老师很耐心"}]
     */

    private String userID;
    private String headPicUrl;
    private String nickName;
    private List<StarTagInfo> judge;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getHeadPicUrl() {
        return headPicUrl;
    }

    public void setHeadPicUrl(String headPicUrl) {
        this.headPicUrl = headPicUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public List<StarTagInfo> getJudge() {
        return judge;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through this
     * object.
     */
    public void setJudge(List<StarTagInfo> judge) {
        this.judge = judge;
    }

    @Override
    public String toString() {
        return "EvaluateTagInfo{" +
                "userID='" + userID + '\'' +
                ", headPicUrl='" + headPicUrl + '\'' +
                ", nickName='" + nickName + '\'' +
                ", judge=" + judge +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userID);
        dest.writeString(this.headPicUrl);
        dest.writeString(this.nickName);
        // writeTypedList writes a count and then each element's own fields without its class name,
        // so the reader has to know the element type; a null list is marked so that it reads back
        // as null.
        dest.writeTypedList(this.judge);
    }

    public EvaluateTagInfo() {
    }

    protected EvaluateTagInfo(Parcel in) {
        this.userID = in.readString();
        this.headPicUrl = in.readString();
        this.nickName = in.readString();
        // createTypedArrayList returns null when a null list was written; otherwise it returns a
        // new ArrayList whose elements are built with StarTagInfo.CREATOR.
        this.judge = in.createTypedArrayList(StarTagInfo.CREATOR);
    }

    public static final Parcelable.Creator<EvaluateTagInfo> CREATOR = new Parcelable.Creator<EvaluateTagInfo>() {
        @Override
        public EvaluateTagInfo createFromParcel(Parcel source) {
            return new EvaluateTagInfo(source);
        }

        @Override
        public EvaluateTagInfo[] newArray(int size) {
            return new EvaluateTagInfo[size];
        }
    };
}
