/*
 * Holds a total income string and a list of IncomeInfo entries and moves them through an Android
 * Parcel. writeToParcel writes the total and then the list, and the Parcel constructor, reached
 * through CREATOR, reads them back in that order.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CumulativeProfitInfo implements Parcelable {
    private String allIncome;
    private List<IncomeInfo> list;

    public String getAllIncome() {
        return allIncome;
    }

    public void setAllIncome(String allIncome) {
        this.allIncome = allIncome;
    }

    public List<IncomeInfo> getList() {
        return list;
    }

    public void setList(List<IncomeInfo> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "CumulativeProfitInfo{" +
                "allIncome='" + allIncome + '\'' +
                ", list=" + list +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.allIncome);
        // writeList stores each element together with its class, so reading back needs
        // IncomeInfo's class loader to resolve it.
        dest.writeList(this.list);
    }

    public CumulativeProfitInfo() {
    }

    protected CumulativeProfitInfo(Parcel in) {
        this.allIncome = in.readString();
        // readList fills the list it is given, so a new one is made first. A list that was null
        // when written comes back empty rather than null.
        this.list = new ArrayList<IncomeInfo>();
        in.readList(this.list, IncomeInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<CumulativeProfitInfo> CREATOR = new Parcelable.Creator<CumulativeProfitInfo>() {
        @Override
        public CumulativeProfitInfo createFromParcel(Parcel source) {
            return new CumulativeProfitInfo(source);
        }

        @Override
        public CumulativeProfitInfo[] newArray(int size) {
            return new CumulativeProfitInfo[size];
        }
    };
}
