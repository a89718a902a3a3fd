/*
 * The outer object carries sCode and sMsg beside res, and res holds the values to copy into
 * WeChat's pay request. sCode is a primitive int and reads 0 when never set, while res is then
 * null, so check res before reading its fields.
 */
package com.prilavia.academy.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The backend's answer to a WeChat order payment: sCode/sMsg and the signed request fields (res).
 */
public class WXPayInfo {

    private int sCode;
    private String sMsg;
    private ResBean res;

    public int getSCode() {
        return sCode;
    }

    public void setSCode(int sCode) {
        this.sCode = sCode;
    }

    public String getSMsg() {
        return sMsg;
    }

    public void setSMsg(String sMsg) {
        this.sMsg = sMsg;
    }

    public ResBean getRes() {
        return res;
    }

    public void setRes(ResBean res) {
        this.res = res;
    }

    /**
     * WeChat's PayReq fields as the server signed them; "package" is a Java keyword, hence
     * packageX.
     */
    public static class ResBean {

        private String appid;
        private String partnerid;
        private String prepayid;
        /**
         * fastjson maps the JSON key "package" onto this field; the same name sits on the getter
         * and setter, so both reading and writing use it.
         */
        @JSONField(name = "package")
        private String packageX;
        /**
         * noncestr, timestamp and sign are kept as text exactly as they were signed; changing any
         * one of them afterwards makes the signature stop matching.
         */
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public void setPartnerid(String partnerid) {
            this.partnerid = partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public void setPrepayid(String prepayid) {
            this.prepayid = prepayid;
        }

        @JSONField(name = "package")
        public String getPackageX() {
            return packageX;
        }

        @JSONField(name = "package")
        public void setPackageX(String packageX) {
            this.packageX = packageX;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public void setNoncestr(String noncestr) {
            this.noncestr = noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}
