/*
 * Describes one service record as strings: ids, type, order number, status, money, the two party
 * names and several time fields. It is Parcelable so it can pass between Android components.
 * userID and uID are two names for the same user id: each setter writes both fields, and getuID
 * prefers userID and falls back to uID. The two can still differ when they are filled without the
 * setters, for example by the Parcel constructor, which reads each from its own slot.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceDetailInfo implements Parcelable {
    /**
     * Mirrored by uID through setUserID and setuID; keep both setters writing both fields so
     * either getter returns the same id.
     */
    private String userID;
    private String uID;
    private String serviceID;
    private String serviceType;
    private String orderNum;
    private String status;
    private String money;
    private String servantName;
    private String userName;
    private String allTime;
    private String serviceTime;
    private String serviceOverplus;
    private String paymentTime;
    private String updateTime;
    private String deadline;

    public ServiceDetailInfo() {
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
        // Keeps uID in step, so a later getuID returns this same value.
        uID = userID;
    }

    public String getuID() {
        // Returns userID whenever it is non-null and uID otherwise; e.g. userID null with uID "42"
        // gives "42", while userID "7" wins over any uID. getUserID has no such fallback.
        return getUserID() != null ? userID : uID;
    }

    public void setuID(String uID) {
        this.uID = uID;
        // Mirrors the value into userID, so getUserID and getuID agree after this call, including
        // when uID is null.
        this.userID = uID;
    }

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getServantName() {
        return servantName;
    }

    public void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public String getAllTime() {
        return allTime;
    }

    public void setAllTime(String allTime) {
        this.allTime = allTime;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getServiceOverplus() {
        return serviceOverplus;
    }

    public void setServiceOverplus(String serviceOverplus) {
        this.serviceOverplus = serviceOverplus;
    }

    public String getPaymentTime() {
        return paymentTime;
    }

    public void setPaymentTime(String paymentTime) {
        this.paymentTime = paymentTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    @Override
    public String toString() {
        // Prints userID and uID separately, which shows when the two have drifted apart.
        return "ServiceDetailInfo{" +
                "userID='" + userID + '\'' +
                ", uID='" + uID + '\'' +
                ", serviceID='" + serviceID + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", orderNum='" + orderNum + '\'' +
                ", status='" + status + '\'' +
                ", money='" + money + '\'' +
                ", servantName='" + servantName + '\'' +
                ", userName='" + userName + '\'' +
                ", allTime='" + allTime + '\'' +
                ", serviceTime='" + serviceTime + '\'' +
                ", serviceOverplus='" + serviceOverplus + '\'' +
                ", paymentTime='" + paymentTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", deadline='" + deadline + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written in its own slot, userID and uID included, in the order the Parcel
        // constructor reads them; any change here must be made there too.
        dest.writeString(userID);
        dest.writeString(uID);
        dest.writeString(serviceID);
        dest.writeString(serviceType);
        dest.writeString(orderNum);
        dest.writeString(status);
        dest.writeString(money);
        dest.writeString(servantName);
        dest.writeString(userName);
        dest.writeString(allTime);
        dest.writeString(serviceTime);
        dest.writeString(serviceOverplus);
        dest.writeString(paymentTime);
        dest.writeString(updateTime);
        dest.writeString(deadline);
    }

    /**
     * Android rebuilds instances through the Parcel constructor below; newArray only allocates an
     * array of nulls.
     */
    public static final Creator<ServiceDetailInfo> CREATOR = new Creator<ServiceDetailInfo>() {
        @Override
        public ServiceDetailInfo createFromParcel(Parcel in) {
            return new ServiceDetailInfo(in);
        }

        @Override
        public ServiceDetailInfo[] newArray(int size) {
            return new ServiceDetailInfo[size];
        }
    };

    protected ServiceDetailInfo(Parcel in) {
        // Assigns userID and uID straight from the Parcel without the setters, so whatever pair
        // was written, matching or not, is restored as is.
        userID = in.readString();
        uID = in.readString();
        serviceID = in.readString();
        serviceType = in.readString();
        orderNum = in.readString();
        status = in.readString();
        money = in.readString();
        servantName = in.readString();
        userName = in.readString();
        allTime = in.readString();
        serviceTime = in.readString();
        serviceOverplus = in.readString();
        paymentTime = in.readString();
        updateTime = in.readString();
        deadline = in.readString();
    }
}
