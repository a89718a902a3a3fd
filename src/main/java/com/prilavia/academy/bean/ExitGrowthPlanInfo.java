/*
 * Holds the texts and figures for leaving the growth plan: a title, a total money value, an order
 * count and a message, all as strings. The message setter makes sure the text ends with a
 * full-width period. The object moves through a Parcel with its four fields in a fixed order.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * des:退出成长计划信息
 */

public class ExitGrowthPlanInfo implements Parcelable {


    /**
     * title : 退出成长计划
     * totleMoney : 6666
     * orderCount : 6
     * msg : 剩余2天课程，可补差价到下阶段学习哦！
     */

    private String title;
    private String totleMoney;
    private String orderCount;
    private String msg;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTotleMoney() {
        return totleMoney;
    }

    public void setTotleMoney(String totleMoney) {
        this.totleMoney = totleMoney;
    }

    public String getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(String orderCount) {
        this.orderCount = orderCount;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * msg must not be null, since endsWith is called on it. For example, "剩余2天课程" is stored as
     * "剩余2天课程。", while a text that already ends in "。" is stored unchanged.
     */
    public void setMsg(String msg) {

        // 文本末尾没有句号时补上句号
        this.msg = !msg.endsWith("。")?msg+"。":msg;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.totleMoney);
        dest.writeString(this.orderCount);
        dest.writeString(this.msg);
    }

    public ExitGrowthPlanInfo() {
    }

    /**
     * Assigns msg directly instead of going through setMsg, so no period is added here; a message
     * that went through setMsg before writeToParcel already carries it.
     */
    protected ExitGrowthPlanInfo(Parcel in) {
        this.title = in.readString();
        this.totleMoney = in.readString();
        this.orderCount = in.readString();
        this.msg = in.readString();
    }

    public static final Parcelable.Creator<ExitGrowthPlanInfo> CREATOR = new Parcelable.Creator<ExitGrowthPlanInfo>() {
        @Override
        public ExitGrowthPlanInfo createFromParcel(Parcel source) {
            return new ExitGrowthPlanInfo(source);
        }

        @Override
        public ExitGrowthPlanInfo[] newArray(int size) {
            return new ExitGrowthPlanInfo[size];
        }
    };
}
