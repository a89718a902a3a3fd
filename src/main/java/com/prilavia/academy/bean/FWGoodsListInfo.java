/*
 * Holds a limit string and three lists of YwBean goods named yw_th, th and yw. Each YwBean carries
 * price, name, status and type strings, a selection flag and a list of GInfoBean price options.
 * All three classes are Parcelable, and each writes a fixed field order that its Parcel
 * constructor reads back in the same order. Writing the outer object writes the three lists and
 * then limit; each list writes its YwBean elements, and each YwBean writes its own GInfoBean list.
 * Reading rebuilds the whole tree through the nested CREATOR fields.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FWGoodsListInfo implements Parcelable {


    /**
     * limit : 30
     */

    private String limit;
    /**
     * The three lists share the element type YwBean, so YwBean.CREATOR rebuilds all three.
     */
    private List<YwBean> yw_th;
    private List<YwBean> th;
    private List<YwBean> yw;

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public List<YwBean> getYw_th() {
        return yw_th;
    }

    public void setYw_th(List<YwBean> yw_th) {
        this.yw_th = yw_th;
    }

    public List<YwBean> getTh() {
        return th;
    }

    public void setTh(List<YwBean> th) {
        this.th = th;
    }

    public List<YwBean> getYw() {
        return yw;
    }

    public void setYw(List<YwBean> yw) {
        this.yw = yw;
    }

    /**
     * Describes one goods entry. Its values are strings, except selector, which is kept on the
     * object and defaults to false, so a newly built entry starts unselected.
     */
    public static class YwBean implements Parcelable {
        /**
         * id : 06cd3ef3890210d5541c4e2d6556e0b2
         * gPrice : 499
         * gName : 电子说服文案精编体验课
         * status : 1
         * gRelease : 1
         * gType : 4
         * gInfo : [{"uType":"15","uPrice":"499","uSeconds":"1"},{"uType":"16","uPrice":"3466","uSeconds":"7"},{"uType":"17","uPrice":"7900","uSeconds":"30"},{"uType":"18","uPrice":"9900","uSeconds":"60"},{"uType":"19","uPrice":"29999","uSeconds":"180"},{"uType":"20","uPrice":"49999","uSeconds":"365"}]
         */

        private boolean selector = false;

        private String id;
        private String userID;
        private String gPrice;
        private String gName;
        private String status;
        private String gRelease;
        private String gType;
        private String oldPrice;
        private String statusMsg;
        private List<GInfoBean> gInfo;

        public YwBean() {
        }

        public boolean isSelector() {
            return selector;
        }

        /**
         * Changes only this object's flag and does not touch other entries, so any single-choice
         * rule across a list is up to the caller.
         */
        public void setSelector(boolean selector) {
            this.selector = selector;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserID() {
            return userID;
        }

        public void setUserID(String userID) {
            this.userID = userID;
        }

        public String getGPrice() {
            return gPrice;
        }

        public void setGPrice(String gPrice) {
            this.gPrice = gPrice;
        }

        public String getGName() {
            return gName;
        }

        public void setGName(String gName) {
            this.gName = gName;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getGRelease() {
            return gRelease;
        }

        public void setGRelease(String gRelease) {
            this.gRelease = gRelease;
        }

        public String getGType() {
            return gType;
        }

        public void setGType(String gType) {
            this.gType = gType;
        }

        public List<GInfoBean> getGInfo() {
            return gInfo;
        }

        public void setGInfo(List<GInfoBean> gInfo) {
            this.gInfo = gInfo;
        }

        public String getOldPrice() {
            return oldPrice;
        }

        public void setOldPrice(String oldPrice) {
            this.oldPrice = oldPrice;
        }

        public String getStatusMsg() {
            return statusMsg;
        }

        public void setStatusMsg(String statusMsg) {
            this.statusMsg = statusMsg;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The written order is id, userID, gPrice, gName, status, gRelease, gType, the gInfo
            // list, the selector byte, oldPrice and statusMsg. This differs from the field
            // declaration order, and the Parcel constructor follows this written order, not the
            // declarations.
            dest.writeString(this.id);
            dest.writeString(this.userID);
            dest.writeString(this.gPrice);
            dest.writeString(this.gName);
            dest.writeString(this.status);
            dest.writeString(this.gRelease);
            dest.writeString(this.gType);
            dest.writeTypedList(this.gInfo);
            // The flag is stored as one byte, 1 for true and 0 for false, and is read back as true
            // for any non-zero byte.
            dest.writeByte(this.selector ? (byte) 1 : (byte) 0);
            dest.writeString(this.oldPrice);
            dest.writeString(this.statusMsg);
        }

        protected YwBean(Parcel in) {
            this.id = in.readString();
            this.userID = in.readString();
            this.gPrice = in.readString();
            this.gName = in.readString();
            this.status = in.readString();
            this.gRelease = in.readString();
            this.gType = in.readString();
            // Must come after gType and before the selector byte to match the write order;
            // createTypedArrayList gives null when gInfo was null at write time.
            this.gInfo = in.createTypedArrayList(GInfoBean.CREATOR);
            this.selector = in.readByte() != 0;
            this.oldPrice = in.readString();
            this.statusMsg = in.readString();
        }

        public static final Creator<YwBean> CREATOR = new Creator<YwBean>() {
            @Override
            public YwBean createFromParcel(Parcel source) {
                return new YwBean(source);
            }

            @Override
            public YwBean[] newArray(int size) {
                return new YwBean[size];
            }
        };
    }

    /**
     * One price option for a YwBean: a type, a price and a seconds value, all strings, moved
     * through a Parcel in the order uType, uPrice, uSeconds.
     */
    public static class GInfoBean implements Parcelable {
        /**
         * uType : 15
         * uPrice : 499
         * uSeconds : 1
         */

        private String uType;
        private String uPrice;
        private String uSeconds;

        public String getUType() {
            return uType;
        }

        public void setUType(String uType) {
            this.uType = uType;
        }

        public String getUPrice() {
            return uPrice;
        }

        public void setUPrice(String uPrice) {
            this.uPrice = uPrice;
        }

        public String getUSeconds() {
            return uSeconds;
        }

        public void setUSeconds(String uSeconds) {
            this.uSeconds = uSeconds;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.uType);
            dest.writeString(this.uPrice);
            dest.writeString(this.uSeconds);
        }

        public GInfoBean() {
        }

        /**
         * Reads uType, uPrice and uSeconds in the written order; swapping two reads would, for
         * example, put the price into the type.
         */
        protected GInfoBean(Parcel in) {
            this.uType = in.readString();
            this.uPrice = in.readString();
            this.uSeconds = in.readString();
        }

        public static final Creator<GInfoBean> CREATOR = new Creator<GInfoBean>() {
            @Override
            public GInfoBean createFromParcel(Parcel source) {
                return new GInfoBean(source);
            }

            @Override
            public GInfoBean[] newArray(int size) {
                return new GInfoBean[size];
            }
        };
    }

    public FWGoodsListInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The lists go first and limit last; the Parcel constructor must match this by reading
        // three YwBean lists and then one string.
        dest.writeTypedList(this.yw_th);
        dest.writeTypedList(this.th);
        dest.writeTypedList(this.yw);
        dest.writeString(this.limit);
    }

    protected FWGoodsListInfo(Parcel in) {
        // Each list is rebuilt with YwBean.CREATOR, which in turn uses GInfoBean.CREATOR for the
        // options; a null list comes back as null and an empty one as an empty ArrayList.
        this.yw_th = in.createTypedArrayList(YwBean.CREATOR);
        this.th = in.createTypedArrayList(YwBean.CREATOR);
        this.yw = in.createTypedArrayList(YwBean.CREATOR);
        this.limit = in.readString();
    }

    /**
     * Rebuilds the whole object from a Parcel; newArray returns an array of the given size filled
     * with nulls.
     */
    public static final Creator<FWGoodsListInfo> CREATOR = new Creator<FWGoodsListInfo>() {
        @Override
        public FWGoodsListInfo createFromParcel(Parcel source) {
            return new FWGoodsListInfo(source);
        }

        @Override
        public FWGoodsListInfo[] newArray(int size) {
            return new FWGoodsListInfo[size];
        }
    };
}
