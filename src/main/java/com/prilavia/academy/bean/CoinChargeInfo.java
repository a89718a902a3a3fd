/*
 * Holds a list of goods, each with a nested list of price entries, plus a list of pay method
 * strings, and carries the whole tree through an Android Parcel. Each of the three classes writes
 * its fields in writeToParcel and reads them back in the same order in its Parcel constructor.
 * Their static CREATOR fields let Android rebuild them. goods travels as a typed list, while each
 * good's gInfo goes through the generic writeList and readList.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CoinChargeInfo implements Parcelable {

    private List<GoodsBean> goods;
    private List<String> payMethod;

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public void setGoods(List<GoodsBean> goods) {
        this.goods = goods;
    }

    public List<String> getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(List<String> payMethod) {
        this.payMethod = payMethod;
    }

    /**
     * One good. id, userID, status and gRelease are ints, gPrice stays a String, and gInfo holds
     * its nested entries.
     */
    public static class GoodsBean implements Parcelable {

        private int id;
        private int userID;
        private String gPrice;
        private String gName;
        private int status;
        private int gRelease;
        private String gType;
        private List<GInfoBean> gInfo;


        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getUserID() {
            return userID;
        }

        public void setUserID(int userID) {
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

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getGRelease() {
            return gRelease;
        }

        public void setGRelease(int gRelease) {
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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is the wire format: int, int, String, String, int, int, String, then
            // the list. The Parcel constructor must read the same sequence, or every later field
            // shifts.
            dest.writeInt(this.id);
            dest.writeInt(this.userID);
            dest.writeString(this.gPrice);
            dest.writeString(this.gName);
            dest.writeInt(this.status);
            dest.writeInt(this.gRelease);
            dest.writeString(this.gType);
            // writeList records each element's class along with it, which is why reading back
            // needs GInfoBean's class loader.
            dest.writeList(this.gInfo);
        }

        public GoodsBean() {
        }

        protected GoodsBean(Parcel in) {
            this.id = in.readInt();
            this.userID = in.readInt();
            this.gPrice = in.readString();
            this.gName = in.readString();
            this.status = in.readInt();
            this.gRelease = in.readInt();
            this.gType = in.readString();
            // readList adds into the list it is given, so a fresh list is made first. A gInfo that
            // was null when written comes back empty rather than null.
            this.gInfo = new ArrayList<GInfoBean>();
            in.readList(this.gInfo, GInfoBean.class.getClassLoader());
        }

        public static final Creator<GoodsBean> CREATOR = new Creator<GoodsBean>() {
            @Override
            public GoodsBean createFromParcel(Parcel source) {
                return new GoodsBean(source);
            }

            @Override
            public GoodsBean[] newArray(int size) {
                return new GoodsBean[size];
            }
        };

        /**
         * One entry under a good: three strings, written and read in the order uType, uPrice,
         * uSeconds.
         */
        public static class GInfoBean implements Parcelable {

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
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes elements without their class names. createTypedArrayList reads
        // them back through GoodsBean.CREATOR, so both sides must agree on GoodsBean.
        dest.writeTypedList(this.goods);
        dest.writeStringList(this.payMethod);
    }

    public CoinChargeInfo() {
    }

    protected CoinChargeInfo(Parcel in) {
        // Reads in the order writeToParcel wrote: goods first, then payMethod.
        this.goods = in.createTypedArrayList(GoodsBean.CREATOR);
        this.payMethod = in.createStringArrayList();
    }

    public static final Parcelable.Creator<CoinChargeInfo> CREATOR = new Parcelable.Creator<CoinChargeInfo>() {
        @Override
        public CoinChargeInfo createFromParcel(Parcel source) {
            return new CoinChargeInfo(source);
        }

        @Override
        public CoinChargeInfo[] newArray(int size) {
            return new CoinChargeInfo[size];
        }
    };
}
