/*
 * Holds yesterday's income figure as a string together with a list of IncomeInfo entries, and
 * carries both across a Parcel, string first and then the list.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class YesterdayProfitInfo implements Parcelable {

    private String yesterdayIncome;
    private List<IncomeInfo> list;

    public String getYesterdayIncome() {
        return yesterdayIncome;
    }

    public void setYesterdayIncome(String yesterdayIncome) {
        this.yesterdayIncome = yesterdayIncome;
    }

    public List<IncomeInfo> getList() {
        return list;
    }

    public void setList(List<IncomeInfo> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "YesterdayProfitInfo{" +
                "yesterdayIncome='" + yesterdayIncome + '\'' +
                ", list=" + list +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeList encodes each element in Parcel's generic value format, so every IncomeInfo element
     * must be of a type that format accepts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.yesterdayIncome);
        dest.writeList(this.list);
    }

    public YesterdayProfitInfo() {
        super();
    }

    /**
     * Reads the string first, then fills a new ArrayList, using IncomeInfo's class loader to
     * resolve element classes. A list written as null reads back as an empty list rather than
     * null.
     */
    protected YesterdayProfitInfo(Parcel in) {
        this.yesterdayIncome = in.readString();
        this.list = new ArrayList<IncomeInfo>();
        in.readList(this.list, IncomeInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<YesterdayProfitInfo> CREATOR = new Parcelable.Creator<YesterdayProfitInfo>() {
        @Override
        public YesterdayProfitInfo createFromParcel(Parcel source) {
            return new YesterdayProfitInfo(source);
        }

        @Override
        public YesterdayProfitInfo[] newArray(int size) {
            return new YesterdayProfitInfo[size];
        }
    };
}
