/*
 * Models a purchase order with buyer, seller, goods, price and payment fields, and passes it
 * between Android components as a Parcel. An order is built empty, from an AddOrderInfo, or from
 * just an order id. Equality and hashing depend on orderID alone, so an order made with only an id
 * matches a fully filled one with the same id in collections. Display helpers join the goods type
 * and time lists into comma-separated text and map settlementType to a currency label from
 * MONEYTYPES. Parcel write and read order must stay identical, with goodsTypeCode as the only int
 * among the strings and lists.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OrderInfo implements Parcelable {
    /**
     * Currency labels read by getSettlementTypeName: index 1 for code "2", index 2 for "3", and
     * index 0 for every other code.
     */
    public static final transient String[] MONEYTYPES = {"元", "百合币", "情豆"};

    private String userID;
    private String orderID;
    private String orderNum;
    private String buyName;//购买人
    private String sellerID;//服务商
    private String servantName;//服务商名片
    private String pic;
    private String payable;
    private String payment;
    private String status;
    private String goodsName;
    private String goodsId;
    private String goodsPrice;
    private int goodsTypeCode;
    /**
     * Both lists start empty so the join helpers and the addAll-based setters work on a freshly
     * made order; the AddOrderInfo and Parcel constructors replace them with other references.
     */
    private List<String> goodsType = new ArrayList<>();
    private List<String> goodsTime = new ArrayList<>();
    private String createTime;
    private String settlementType;//付款货币类型 1 元 2 百合币 3 情豆
    private String goodsStatus;


    public OrderInfo() {
    }

    protected OrderInfo(Parcel in) {
        userID = in.readString();
        orderID = in.readString();
        orderNum = in.readString();
        buyName = in.readString();
        sellerID = in.readString();
        servantName = in.readString();
        pic = in.readString();
        payable = in.readString();
        payment = in.readString();
        status = in.readString();
        goodsName = in.readString();
        goodsId = in.readString();
        goodsPrice = in.readString();
        // The only int in the sequence; it must stay between goodsPrice and the two string lists
        // to mirror writeToParcel.
        goodsTypeCode = in.readInt();
        goodsType = in.createStringArrayList();
        goodsTime = in.createStringArrayList();
        createTime = in.readString();
        settlementType = in.readString();
        goodsStatus = in.readString();
    }

    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };

    /**
     * Copies the order fields from an AddOrderInfo, and the values joined with + "" become their
     * String form. userID, buyName and goodsTypeCode are left unset, and goodsStatus is fixed at
     * "1".
     */
    public OrderInfo(AddOrderInfo addOrderInfo) {
        sellerID = addOrderInfo.getSellerID();
        servantName = addOrderInfo.getServantName();
        payable = addOrderInfo.getPayable() + "";
        payment = addOrderInfo.getPayment() + "";
        goodsId = addOrderInfo.getGoodsID();
        pic = addOrderInfo.getPic();
        goodsName = addOrderInfo.getGoodsName();
        orderID = addOrderInfo.getOrderID();
        orderNum = addOrderInfo.getOrderNum();
        createTime = addOrderInfo.getCreateTime();
        status = addOrderInfo.getStatus() + "";
        goodsPrice = addOrderInfo.getRealPrice() + "";
        settlementType = addOrderInfo.getSettlementType() + "";
        // Assigns the returned lists directly instead of going through setGoodsType, so these
        // fields hold whatever references the getters return.
        goodsType = addOrderInfo.getGoodsType();
        goodsTime = addOrderInfo.getGoodsTime();
        goodsStatus = "1";
    }


    /**
     * Sets only orderID, which is all that equals and hashCode look at, so this instance can stand
     * in for a full order when searching a collection by id.
     */
    public OrderInfo(String orderID) {
        this.orderID = orderID;
    }

    public String getGoodsStatus() {
        return goodsStatus;
    }

    public void setGoodsStatus(String goodsStatus) {
        this.goodsStatus = goodsStatus;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getServantName() {
        return servantName;
    }

    public void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public String getBuyName() {
        return buyName;
    }

    public void setBuyName(String buyName) {
        this.buyName = buyName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPayable() {
        return payable;
    }

    public void setPayable(String payable) {
        this.payable = payable;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public List<String> getGoodsType() {
        return goodsType;
    }

    /**
     * Appends each entry followed by a comma, then cuts the final character, so ["A", "B"] gives
     * "A,B". The list must hold at least one entry, since on an empty list the trim calls
     * substring(0, -1), which throws.
     */
    public String getGoodsTypeString() {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < goodsType.size(); i++) {
            stringBuffer.append(goodsType.get(i) + ",");
        }
        String type = stringBuffer.toString();
        return type.substring(0, type.length() - 1);
    }

    /**
     * Appends to the current list instead of replacing it, so calling it twice keeps the entries
     * of both calls.
     */
    public void setGoodsType(List<String> goodsType) {
        this.goodsType.addAll(goodsType);
    }

    public List<String> getGoodsTime() {
        return goodsTime;
    }

    /**
     * Joins goodsTime the same way as getGoodsTypeString, e.g. ["9:00", "10:00"] gives
     * "9:00,10:00", and needs a non-empty list for the same reason.
     */
    public String getGoodsTimeString() {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < goodsTime.size(); i++) {
            stringBuffer.append(goodsTime.get(i) + ",");
        }
        String time = stringBuffer.toString();
        return time.substring(0, time.length() - 1);
    }

    /**
     * Like setGoodsType, this adds to the existing entries rather than replacing them.
     */
    public void setGoodsTime(List<String> goodsTime) {
        this.goodsTime.addAll(goodsTime);
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getGoodsTypeCode() {
        return goodsTypeCode;
    }

    public void setGoodsTypeCode(int goodsTypeCode) {
        this.goodsTypeCode = goodsTypeCode;
    }

    public String getSettlementType() {
        return settlementType;
    }

    /**
     * Picks a label by code: "2" returns MONEYTYPES[1], "3" returns MONEYTYPES[2], and "1" or any
     * other code such as "7" falls to MONEYTYPES[0]. settlementType must be non-null, because a
     * switch on a null String throws NullPointerException.
     */
    public String getSettlementTypeName() {
        String type;
        switch (settlementType) {
            case "2":
                type = MONEYTYPES[1];
                break;
            case "3":
                type = MONEYTYPES[2];
                break;
            default:
                type = MONEYTYPES[0];
        }
        return type;
    }

    public void setSettlementType(String settlementType) {
        this.settlementType = settlementType;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getSellerID() {
        return sellerID;
    }

    public void setSellerID(String sellerID) {
        this.sellerID = sellerID;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OrderInfo orderInfo = (OrderInfo) o;

        // Two orders whose orderID is null count as equal; all other fields, including orderNum,
        // are ignored.
        return orderID != null ? orderID.equals(orderInfo.orderID) : orderInfo.orderID == null;

    }

    @Override
    public int hashCode() {
        // Kept in step with equals: the same orderID yields the same hash, and a null id hashes to
        // 0.
        return orderID != null ? orderID.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Covers every field except goodsStatus.
        return "OrderInfo{" +
                "userID='" + userID + '\'' +
                ", orderID='" + orderID + '\'' +
                ", orderNum='" + orderNum + '\'' +
                ", buyName='" + buyName + '\'' +
                ", sellerID='" + sellerID + '\'' +
                ", servantName='" + servantName + '\'' +
                ", pic='" + pic + '\'' +
                ", payable='" + payable + '\'' +
                ", payment='" + payment + '\'' +
                ", status='" + status + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", goodsId='" + goodsId + '\'' +
                ", goodsPrice='" + goodsPrice + '\'' +
                ", goodsTypeCode=" + goodsTypeCode +
                ", goodsType=" + goodsType +
                ", goodsTime=" + goodsTime +
                ", createTime='" + createTime + '\'' +
                ", settlementType='" + settlementType + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in a fixed order that the Parcel constructor reads back one for one;
        // adding or moving a field here needs the same change there.
        dest.writeString(userID);
        dest.writeString(orderID);
        dest.writeString(orderNum);
        dest.writeString(buyName);
        dest.writeString(sellerID);
        dest.writeString(servantName);
        dest.writeString(pic);
        dest.writeString(payable);
        dest.writeString(payment);
        dest.writeString(status);
        dest.writeString(goodsName);
        dest.writeString(goodsId);
        dest.writeString(goodsPrice);
        dest.writeInt(goodsTypeCode);
        dest.writeStringList(goodsType);
        dest.writeStringList(goodsTime);
        dest.writeString(createTime);
        dest.writeString(settlementType);
        dest.writeString(goodsStatus);
    }
}
