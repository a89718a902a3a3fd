/*
 * Holds one entry of a service list as ten string fields and three string lists, and makes it
 * Parcelable so it can cross Android component boundaries. writeToParcel flattens the fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. Equality and hashing look only at orderNum, so two entries with the same order number
 * count as the same entry in sets and maps, whatever their other fields hold.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

//服务列表数据结构
public class ServiceListInfo implements Parcelable {
    private String userID;
    private String orderID;
    private String orderNum;
    private String serviceID;
    private String servantName;
    private String goodsID;
    private String pic;
    private String goodsName;
    private String serviceStatus;
    private String createTime;
    /**
     * The three list fields are written with writeStringList and rebuilt with
     * createStringArrayList. A null list comes back as null, and any other list comes back as a
     * new ArrayList.
     */
    private List<String> serviceType;
    private List<String> serviceTime;
    private List<String> serviceOverplus;

    public ServiceListInfo() {
    }

    /**
     * Sets only orderNum and leaves every other field null. Because equals and hashCode use
     * orderNum alone, such an instance works as a lookup key that matches a fully filled entry
     * with the same order number.
     */
    public ServiceListInfo(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public String getServantName() {
        return servantName;
    }

    public void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public String getGoodsID() {
        return goodsID;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public List<String> getServiceType() {
        return serviceType;
    }

    public void setServiceType(List<String> serviceType) {
        this.serviceType = serviceType;
    }

    public List<String> getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(List<String> serviceTime) {
        this.serviceTime = serviceTime;
    }

    public List<String> getServiceOverplus() {
        return serviceOverplus;
    }

    public void setServiceOverplus(List<String> serviceOverplus) {
        this.serviceOverplus = serviceOverplus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServiceListInfo that = (ServiceListInfo) o;

        // The comparison handles null: two null order numbers are equal, and a null one never
        // equals a non-null one. For example, entries with orderNum "A1" and different servantName
        // values are equal.
        return orderNum != null ? orderNum.equals(that.orderNum) : that.orderNum == null;

    }

    @Override
    public int hashCode() {
        // Stays consistent with equals by hashing only orderNum. A null orderNum hashes to 0.
        return orderNum != null ? orderNum.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ServiceListInfo{" +
                "userID='" + userID + '\'' +
                ", orderID='" + orderID + '\'' +
                ", orderNum='" + orderNum + '\'' +
                ", serviceID='" + serviceID + '\'' +
                ", servantName='" + servantName + '\'' +
                ", goodsID='" + goodsID + '\'' +
                ", pic='" + pic + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", serviceStatus='" + serviceStatus + '\'' +
                ", createTime='" + createTime + '\'' +
                ", serviceType=" + serviceType +
                ", serviceTime=" + serviceTime +
                ", serviceOverplus=" + serviceOverplus +
                '}';
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format. The Parcel constructor reads the same thirteen
        // values in the same sequence, so adding, removing or reordering a field must be done in
        // both places, or every later field lands in the wrong slot.
        dest.writeString(this.userID);
        dest.writeString(this.orderID);
        dest.writeString(this.orderNum);
        dest.writeString(this.serviceID);
        dest.writeString(this.servantName);
        dest.writeString(this.goodsID);
        dest.writeString(this.pic);
        dest.writeString(this.goodsName);
        dest.writeString(this.serviceStatus);
        dest.writeString(this.createTime);
        dest.writeStringList(this.serviceType);
        dest.writeStringList(this.serviceTime);
        dest.writeStringList(this.serviceOverplus);
    }

    /**
     * Rebuilds an instance from a parcel produced by writeToParcel. readString returns null for
     * any string that was written as null.
     */
    protected ServiceListInfo(Parcel in) {
        this.userID = in.readString();
        this.orderID = in.readString();
        this.orderNum = in.readString();
        this.serviceID = in.readString();
        this.servantName = in.readString();
        this.goodsID = in.readString();
        this.pic = in.readString();
        this.goodsName = in.readString();
        this.serviceStatus = in.readString();
        this.createTime = in.readString();
        this.serviceType = in.createStringArrayList();
        this.serviceTime = in.createStringArrayList();
        this.serviceOverplus = in.createStringArrayList();
    }

    /**
     * Android looks up this static field by name when unparcelling. createFromParcel delegates to
     * the Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<ServiceListInfo> CREATOR = new Creator<ServiceListInfo>() {
        @Override
        public ServiceListInfo createFromParcel(Parcel source) {
            return new ServiceListInfo(source);
        }

        @Override
        public ServiceListInfo[] newArray(int size) {
            return new ServiceListInfo[size];
        }
    };
}
