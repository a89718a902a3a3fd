/*
 * Holds one payment channel for an order. create copies the order fields from OrderDetails and
 * maps the channel entry to a type code, channel key, icon and display name, returning null for
 * unknown keys. getPayTypeName gives the display name for a key without building an item.
 */
package com.prilavia.academy.util;

import com.prilavia.academy.R;
import com.prilavia.academy.bean.OrderDetails;

import java.util.Map;

/**
 * 支付实体
 */

public class PayItem {
    private int iconRes;
    private String payName;
    private String channelKey;
    private boolean isPaid;

    private String payment;

    private String baoYue;

    private String orderNum;

    private String createTime;

    private String orderId;

    private int payType;

    public int getPayType() {
        return payType;
    }

    private PayItem(){}

    public static PayItem create(Map.Entry<String,Integer> entry, OrderDetails details){
        PayItem item = new PayItem();
        item.orderNum = details.getOrderNum();
        item.createTime = details.getCreateTime();
        item.baoYue = details.getIsBaoyue();
        item.orderId = details.getOrderID();
        item.payment = details.getPayment();
        item.channelKey = entry.getKey();
        // Only a value of 1 marks the channel paid; a null value throws on unboxing.
        if(entry.getValue() == 1){
            item.isPaid = true;
        }else{
            item.isPaid = false;
        }

        // This overwrites the channel key that was set from the entry key with a numeric code.
        // "ali" becomes type 1 with key "15", and "wx" becomes type 2 with key "10".
        switch (entry.getKey()){
            case "ali":
                item.payType = 1;
                item.channelKey = "15";
                item.iconRes = R.drawable.alipay;
                item.payName = "支付宝";
                break;
            case "wx":
                item.payType = 2;
                item.channelKey = "10";
                item.iconRes = R.drawable.wechat;
                item.payName = "微信";
                break;
            default:
                // Any other key discards the item, so callers must check for null.
                item = null;
        }
        return item;
    }

    public static String getPayTypeName(String key){
        String type = "";
        switch (key){
            case "ali":
                type = "支付宝";
                break;
            case "wx":
                type = "微信";
                break;
            default:
                // An unknown key gets a message asking the user to update the client, not an empty
                // name.
                type = "此版本不能识别，请更新客户端";
                break;
        }
        return type;
    }

    public String getPayment() {
            return payment;
        }

    public String getBaoYue() {
        return baoYue;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getChannelKey() {
        return channelKey;
    }

    public void setPaid(boolean paid) {
        isPaid = paid;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getPayName() {
        return payName;
    }

    public boolean isPaid() {
        return isPaid;
    }
}
