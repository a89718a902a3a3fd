/*
 * Describes one way a user can receive withdrawals as eight strings, and passes it between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor handle the fields in the
 * same declaration order, and CREATOR uses that constructor to rebuild objects. toString lists all
 * eight fields.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WithdrawalsModeInfo implements Parcelable {
    private String id;
    private String userID;
    private String bType;
    private String isBind; //绑定状态
    private String bName;//真实姓名
    private String bAccount;//账号
    private String bMobile;//手机号
    private String bAccountDes;

    /**
     * Prints each field in declaration order, wrapped in single quotes; a null field appears as
     * 'null'.
     */
    @Override
    public String toString() {
        return "WithdrawalsModeInfo{" +
                "id='" + id + '\'' +
                ", userID='" + userID + '\'' +
                ", bType='" + bType + '\'' +
                ", isBind='" + isBind + '\'' +
                ", bName='" + bName + '\'' +
                ", bAccount='" + bAccount + '\'' +
                ", bMobile='" + bMobile + '\'' +
                ", bAccountDes='" + bAccountDes + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getBType() {
        return bType;
    }

    public void setBType(String bType) {
        this.bType = bType;
    }

    public String getIsBind() {
        return isBind;
    }

    public void setIsBind(String isBind) {
        this.isBind = isBind;
    }

    public String getBName() {
        return bName;
    }

    public void setBName(String bName) {
        this.bName = bName;
    }

    public String getBAccount() {
        return bAccount;
    }

    public void setBAccount(String bAccount) {
        this.bAccount = bAccount;
    }

    public String getBMobile() {
        return bMobile;
    }

    public void setBMobile(String bMobile) {
        this.bMobile = bMobile;
    }

    public String getBAccountDes() {
        return bAccountDes;
    }

    public void setBAccountDes(String bAccountDes) {
        this.bAccountDes = bAccountDes;
    }

    /**
     * Leaves all fields null; values come from the setters or from the Parcel constructor.
     */
    public WithdrawalsModeInfo() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Eight writeString calls in declaration order. The Parcel constructor must read the same
     * eight in the same order, since a parcel stores no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.userID);
        dest.writeString(this.bType);
        dest.writeString(this.isBind);
        dest.writeString(this.bName);
        dest.writeString(this.bAccount);
        dest.writeString(this.bMobile);
        dest.writeString(this.bAccountDes);
    }

    /**
     * Mirrors writeToParcel one to one; a field written as null is read back as null.
     */
    protected WithdrawalsModeInfo(Parcel in) {
        this.id = in.readString();
        this.userID = in.readString();
        this.bType = in.readString();
        this.isBind = in.readString();
        this.bName = in.readString();
        this.bAccount = in.readString();
        this.bMobile = in.readString();
        this.bAccountDes = in.readString();
    }

    /**
     * Used by the platform to rebuild instances from a parcel. newArray only allocates an array of
     * the requested length filled with null.
     */
    public static final Creator<WithdrawalsModeInfo> CREATOR = new Creator<WithdrawalsModeInfo>() {
        @Override
        public WithdrawalsModeInfo createFromParcel(Parcel source) {
            return new WithdrawalsModeInfo(source);
        }

        @Override
        public WithdrawalsModeInfo[] newArray(int size) {
            return new WithdrawalsModeInfo[size];
        }
    };
}
