/*
 * Holds one client order entry and passes it between Android components as a Parcelable. The entry
 * has the buyer and user ids, order id, goods picture and name, service status, order time and
 * three string lists. The full constructor sets every field, while the no-arg constructor leaves
 * them null for the setters. writeToParcel and the Parcel constructor handle the same ten fields
 * in the same order, and CREATOR calls that constructor.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ClientListInfo implements Parcelable {
    private String userID; //客户ID
    private String buyName; //买家名字
    private String orderID; //订单ID
    private String goodsPic; //商品图片
    private String goodsName; //商品名称
    private String serviceStatus; //服务状态
    private String time; //下单时间
    /**
     * The three lists are kept as the constructor or setters receive them, not copied, so later
     * changes the caller makes to them show here.
     */
    private List<String> goodsType;
    private List<String> goodsTime;
    private List<String> overplusTime;

    public ClientListInfo() {

    }

    /**
     * Arguments go to fields purely by position, and seven of them are Strings, so swapping two at
     * a call site still compiles.
     */
    public ClientListInfo(String userID, String buyName, String orderID,
                          String goodsPic, String goodsName, String serviceStatus,
                          String time, List<String> goodsType, List<String> goodsTime,
                          List<String> overplusTime) {
        this.userID = userID;
        this.buyName = buyName;
        this.orderID = orderID;
        this.goodsPic = goodsPic;
        this.goodsName = goodsName;
        this.serviceStatus = serviceStatus;
        this.time = time;
        this.goodsType = goodsType;
        this.goodsTime = goodsTime;
        this.overplusTime = overplusTime;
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

    public String getGoodsPic() {
        return goodsPic;
    }

    public void setGoodsPic(String goodsPic) {
        this.goodsPic = goodsPic;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(String serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    public List<String> getOverplusTime() {
        return overplusTime;
    }

    public void setOverplusTime(List<String> overplusTime) {
        this.overplusTime = overplusTime;
    }

    @Override
    public String toString() {
        // Lists print through their own toString, such as [a, b], and null fields print as null.
        return "ClientListInfo{" +
                "userID='" + userID + '\'' +
                ", buyName='" + buyName + '\'' +
                ", orderID='" + orderID + '\'' +
                ", goodsPic='" + goodsPic + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", serviceStatus='" + serviceStatus + '\'' +
                ", time='" + time + '\'' +
                ", goodsType=" + goodsType +
                ", goodsTime=" + goodsTime +
                ", overplusTime=" + overplusTime +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes seven strings and then three string lists. The Parcel constructor reads them in
        // exactly this order, so moving a line on one side alone shifts every later field.
        dest.writeString(this.userID);
        dest.writeString(this.buyName);
        dest.writeString(this.orderID);
        dest.writeString(this.goodsPic);
        dest.writeString(this.goodsName);
        dest.writeString(this.serviceStatus);
        dest.writeString(this.time);
        // A null list is written as a marker, and createStringArrayList turns it back into null.
        dest.writeStringList(this.goodsType);
        dest.writeStringList(this.goodsTime);
        dest.writeStringList(this.overplusTime);
    }

    protected ClientListInfo(Parcel in) {
        this.userID = in.readString();
        this.buyName = in.readString();
        this.orderID = in.readString();
        this.goodsPic = in.readString();
        this.goodsName = in.readString();
        this.serviceStatus = in.readString();
        this.time = in.readString();
        // Each call builds a new ArrayList, so the restored object never shares lists with the one
        // that was written.
        this.goodsType = in.createStringArrayList();
        this.goodsTime = in.createStringArrayList();
        this.overplusTime = in.createStringArrayList();
    }

    public static final Parcelable.Creator<ClientListInfo> CREATOR = new Parcelable.Creator<ClientListInfo>() {
        @Override
        public ClientListInfo createFromParcel(Parcel source) {
            return new ClientListInfo(source);
        }

        @Override
        public ClientListInfo[] newArray(int size) {
            return new ClientListInfo[size];
        }
    };
}
