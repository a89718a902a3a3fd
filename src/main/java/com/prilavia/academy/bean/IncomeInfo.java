/*
 * Parcelable, so a list of entries can travel between screens in an Intent. Both values stay text,
 * and incomeMoney is in cents, so it must be parsed and divided by 100 before display; for
 * example, "1250" is 12.50.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One income entry of a counsellor: when, and how much (cents).
 */
public class IncomeInfo implements Parcelable {

    private String time;
    private String incomeMoney;

    public IncomeInfo() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them; changing one order
     * without the other swaps time and money.
     */
    protected IncomeInfo(Parcel in) {
        time = in.readString();
        incomeMoney = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(time);
        dest.writeString(incomeMoney);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IncomeInfo> CREATOR = new Creator<IncomeInfo>() {
        @Override
        public IncomeInfo createFromParcel(Parcel in) {
            return new IncomeInfo(in);
        }

        @Override
        public IncomeInfo[] newArray(int size) {
            return new IncomeInfo[size];
        }
    };

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIncomeMoney() {
        return incomeMoney;
    }

    public void setIncomeMoney(String incomeMoney) {
        this.incomeMoney = incomeMoney;
    }
}
