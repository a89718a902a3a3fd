/*
 * Carries the result of submitting an evaluation: a result value and a message, both strings. It
 * can be built empty, with both values, or from a Parcel. writeToParcel and the Parcel constructor
 * share one field order, resultVal then msg.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * des:评论信息
 */

public class EvaluateInfo implements Parcelable{


    /**
     * resultVal : 1
     * msg : 感谢您的评价，我们一定会继续努力，请继续支持我们。
     */

    private String resultVal;
    private String msg;

    public EvaluateInfo() {
    }

    public EvaluateInfo(String resultVal, String msg) {
        this.resultVal = resultVal;
        this.msg = msg;
    }

    public String getResultVal() {
        return resultVal;
    }

    public void setResultVal(String resultVal) {
        this.resultVal = resultVal;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Wraps both values in single quotes; a null field prints as the word null instead of failing.
     */
    @Override
    public String toString() {
        return "EvaluateInfo{" +
                "resultVal='" + resultVal + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.resultVal);
        dest.writeString(this.msg);
    }

    /**
     * Must read resultVal before msg to match writeToParcel; swapping the two reads would swap the
     * two values.
     */
    protected EvaluateInfo(Parcel in) {
        this.resultVal = in.readString();
        this.msg = in.readString();
    }

    public static final Creator<EvaluateInfo> CREATOR = new Creator<EvaluateInfo>() {
        @Override
        public EvaluateInfo createFromParcel(Parcel source) {
            return new EvaluateInfo(source);
        }

        @Override
        public EvaluateInfo[] newArray(int size) {
            return new EvaluateInfo[size];
        }
    };
}
