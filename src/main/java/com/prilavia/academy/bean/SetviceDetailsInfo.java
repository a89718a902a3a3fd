/*
 * Holds the details of one service order (buyer, order identifiers, amount, status and several
 * time lists) as eight strings and five string lists, and makes them Parcelable. writeToParcel and
 * the Parcel constructor must walk the fields in the same order, and CREATOR connects that
 * constructor to Android's unparcelling. Unlike ServiceListInfo, it does not override equals or
 * hashCode, so two instances are equal only when they are the same object.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SetviceDetailsInfo implements Parcelable {
    private String userID;
    private String buyName;
    private String orderID;
    private String orderNum;
    private String payable;
    private String serviceStatus;
    private String payTime;
    private String startServiceType;
    /**
     * The five list fields are written with writeStringList. After a parcel round trip, a null
     * list stays null, and any other list becomes a new ArrayList, whatever List type was stored.
     */
    private List<String> goodsType;
    private List<String> goodsTime;
    private List<String> useTime;
    private List<String> overplusTime;
    private List<String> startServiceTime;

    public SetviceDetailsInfo() {
    }

    /**
     * Assigns all thirteen fields directly in parameter order. The lists are kept as given rather
     * than copied, so if a caller later changes a passed list, this object sees the change; the
     * setters behave the same way.
     */
    public SetviceDetailsInfo(String userID, String buyName, String orderID, String orderNum, String payable, String serviceStatus, String payTime, String startServiceType, List<String> goodsType, List<String> goodsTime, List<String> useTime, List<String> overplusTime, List<String> startServiceTime) {
        this.userID = userID;
        this.buyName = buyName;
        this.orderID = orderID;
        this.orderNum = orderNum;
        this.payable = payable;
        this.serviceStatus = serviceStatus;
        this.payTime = payTime;
        this.startServiceType = startServiceType;
        this.goodsType = goodsType;
        this.goodsTime = goodsTime;
        this.useTime = useTime;
        this.overplusTime = overplusTime;
        this.startServiceTime = startServiceTime;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getBuyName() {
        return buyName;
    }

    public void setBuyName(String buyName) {
        this.buyName = buyName;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getPayable() {
        return payable;
    }

    public void setPayable(String payable) {
        this.payable = payable;
    }

    public String getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(String serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getStartServiceType() {
        return startServiceType;
    }

    public void setStartServiceType(String startServiceType) {
        this.startServiceType = startServiceType;
    }

    public List<String> getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(List<String> goodsType) {
        this.goodsType = goodsType;
    }

    public List<String> getGoodsTime() {
        return goodsTime;
    }

    public void setGoodsTime(List<String> goodsTime) {
        this.goodsTime = goodsTime;
    }

    public List<String> getUseTime() {
        return useTime;
    }

    public void setUseTime(List<String> useTime) {
        this.useTime = useTime;
    }

    public List<String> getOverplusTime() {
        return overplusTime;
    }

    public void setOverplusTime(List<String> overplusTime) {
        this.overplusTime = overplusTime;
    }

    public List<String> getStartServiceTime() {
        return startServiceTime;
    }

    public void setStartServiceTime(List<String> startServiceTime) {
        this.startServiceTime = startServiceTime;
    }

    @Override
    public String toString() {
        // Each list is rendered through its own toString, so a null list prints as null and an
        // empty one prints as [].
        return "SetviceDetailsInfo{" +
                "userID='" + userID + '\'' +
                ", buyName='" + buyName + '\'' +
                ", orderID='" + orderID + '\'' +
                ", orderNum='" + orderNum + '\'' +
                ", payable='" + payable + '\'' +
                ", serviceStatus='" + serviceStatus + '\'' +
                ", payTime='" + payTime + '\'' +
                ", startServiceType='" + startServiceType + '\'' +
                ", goodsType=" + goodsType +
                ", goodsTime=" + goodsTime +
                ", useTime=" + useTime +
                ", overplusTime=" + overplusTime +
                ", startServiceTime=" + startServiceTime +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero because no field carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes thirteen values in the fixed order the Parcel constructor reads them back: the
        // eight strings first, then the five lists. Any change here must be mirrored there, or
        // later fields receive the wrong data.
        dest.writeString(this.userID);
        dest.writeString(this.buyName);
        dest.writeString(this.orderID);
        dest.writeString(this.orderNum);
        dest.writeString(this.payable);
        dest.writeString(this.serviceStatus);
        dest.writeString(this.payTime);
        dest.writeString(this.startServiceType);
        dest.writeStringList(this.goodsType);
        dest.writeStringList(this.goodsTime);
        dest.writeStringList(this.useTime);
        dest.writeStringList(this.overplusTime);
        dest.writeStringList(this.startServiceTime);
    }

    /**
     * Reverses writeToParcel step for step. Strings written as null are read back as null.
     */
    protected SetviceDetailsInfo(Parcel in) {
        this.userID = in.readString();
        this.buyName = in.readString();
        this.orderID = in.readString();
        this.orderNum = in.readString();
        this.payable = in.readString();
        this.serviceStatus = in.readString();
        this.payTime = in.readString();
        this.startServiceType = in.readString();
        this.goodsType = in.createStringArrayList();
        this.goodsTime = in.createStringArrayList();
        this.useTime = in.createStringArrayList();
        this.overplusTime = in.createStringArrayList();
        this.startServiceTime = in.createStringArrayList();
    }

    /**
     * Android finds this field by its exact name when unparcelling; without it, reading this class
     * from a parcel throws. newArray only allocates an array of nulls.
     */
    public static final Creator<SetviceDetailsInfo> CREATOR = new Creator<SetviceDetailsInfo>() {
        @Override
        public SetviceDetailsInfo createFromParcel(Parcel source) {
            return new SetviceDetailsInfo(source);
        }

        @Override
        public SetviceDetailsInfo[] newArray(int size) {
            return new SetviceDetailsInfo[size];
        }
    };
}
