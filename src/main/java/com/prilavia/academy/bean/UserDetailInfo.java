/*
 * Holds the full profile of one user as strings and lists, and moves it between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor walk the same sequence of fields, and
 * CREATOR calls that constructor to rebuild an object, so the two sequences must stay aligned
 * position for position. Two methods compute a result instead of returning a field: getGoodID
 * falls back to userID when goodID is blank or not positive, and isDefaultHead tests headPicID
 * numerically.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

/**
 * Every scalar is stored as a String, even numeric ones, so any numeric check has to parse the
 * string first, as getGoodID and isDefaultHead do.
 */
public class UserDetailInfo implements Parcelable {
    private String userID; // 用户ID
    private String nickName; // 呢称
    private String headPicUrl;// 头像地址
    private String headStatus;// 头像状态
    private String mobile;// 电话
    private String type;// 顾问类型
    private List<TagInfo> skilledField;// 擅长领域
    private List<QualificationInfo> qualification;// 资质证书
    private String inquiries;// 咨询次数
    private String evaluation;// 评分
    private String introduction;// 个人简介
    private String vipJHC;// 金话筒
    private String vipJHS;// 银话筒
    private String prilaviaGold;// 百合币
    private String realnameAuthStatus;// 实名认证状态
    private String mobileAuthStatus;// 手机认证状态
    private String education;//学历学位
    private String award;//奖项荣誉
    private String feedbackRate;//反馈率
    private List<EvaluationInfo> evaluationList;//评价信息
    private String qsStatus; // 签约状态
    private String qtStatus; // 训练状态
    private String userSign;// 用户签名
    private String accountType;// 账户类型
    private String onlineStatus;// 是否在线
    private String token;// Token
    private String goodID;// 显示用户ID，不大于0时使用userID
    private String headPicID;// 大于0时为系统头像
    private String sayHiOpen;// 是否开放sayhi
    private String sayHi;// sayhi内容
    private String realName;// 真实名字
    private String sayHiStatus;// 是否发送过sayhi
    private String serverStatus;//顾问状态码

    /**
     * Only this constructor sets serverStatus to "-1"; every other field starts null.
     */
    public UserDetailInfo() {
        super();
        serverStatus = "-1";
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. A parcel stores no field names,
     * so one shifted or missing read would put every later value into the wrong field.
     * qualification and evaluationList are not read and stay null. serverStatus takes whatever
     * string was written, not the "-1" default.
     */
    protected UserDetailInfo(Parcel in) {
        userID = in.readString();
        nickName = in.readString();
        headPicUrl = in.readString();
        headStatus = in.readString();
        mobile = in.readString();
        type = in.readString();
        // Pairs with writeTypedList in writeToParcel: each element is rebuilt through
        // TagInfo.CREATOR, and a list written as null comes back as null.
        skilledField = in.createTypedArrayList(TagInfo.CREATOR);
        inquiries = in.readString();
        evaluation = in.readString();
        introduction = in.readString();
        vipJHC = in.readString();
        vipJHS = in.readString();
        prilaviaGold = in.readString();
        realnameAuthStatus = in.readString();
        mobileAuthStatus = in.readString();
        education = in.readString();
        award = in.readString();
        feedbackRate = in.readString();
        qsStatus = in.readString();
        qtStatus = in.readString();
        userSign = in.readString();
        accountType = in.readString();
        onlineStatus = in.readString();
        token = in.readString();
        goodID = in.readString();
        headPicID = in.readString();
        sayHiOpen = in.readString();
        sayHi = in.readString();
        realName = in.readString();
        sayHiStatus = in.readString();
        serverStatus = in.readString();
    }

    /**
     * Writes 31 values: 30 strings plus the skilledField list, in the same sequence the Parcel
     * constructor reads them. qualification and evaluationList are not written, so a copy read
     * back from the parcel lacks both lists.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userID);
        dest.writeString(nickName);
        dest.writeString(headPicUrl);
        dest.writeString(headStatus);
        dest.writeString(mobile);
        dest.writeString(type);
        // The list sits between type and inquiries. Any new field must be written and read at the
        // same position on both sides.
        dest.writeTypedList(skilledField);
        dest.writeString(inquiries);
        dest.writeString(evaluation);
        dest.writeString(introduction);
        dest.writeString(vipJHC);
        dest.writeString(vipJHS);
        dest.writeString(prilaviaGold);
        dest.writeString(realnameAuthStatus);
        dest.writeString(mobileAuthStatus);
        dest.writeString(education);
        dest.writeString(award);
        dest.writeString(feedbackRate);
        dest.writeString(qsStatus);
        dest.writeString(qtStatus);
        dest.writeString(userSign);
        dest.writeString(accountType);
        dest.writeString(onlineStatus);
        dest.writeString(token);
        dest.writeString(goodID);
        dest.writeString(headPicID);
        dest.writeString(sayHiOpen);
        dest.writeString(sayHi);
        dest.writeString(realName);
        dest.writeString(sayHiStatus);
        dest.writeString(serverStatus);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel-based transport such as Intent extras and Bundles looks up this static field to
     * rebuild objects. newArray only allocates an array of the requested size filled with null.
     */
    public static final Creator<UserDetailInfo> CREATOR = new Creator<UserDetailInfo>() {
        @Override
        public UserDetailInfo createFromParcel(Parcel in) {
            return new UserDetailInfo(in);
        }

        @Override
        public UserDetailInfo[] newArray(int size) {
            return new UserDetailInfo[size];
        }
    };

    /**
     * Returns goodID only when it is non-empty and parses to an integer above zero; otherwise it
     * returns userID. For example, "1024" gives "1024", while "0", "-5", "" or null all give
     * userID. A non-numeric goodID such as "abc" makes Integer.valueOf throw NumberFormatException
     * instead of falling back.
     */
    public String getGoodID() {
        return !TextUtils.isEmpty(goodID) ? (Integer.valueOf(goodID) > 0 ? goodID : userID) : userID;
    }

    /**
     * Stores the raw value. The userID fallback is applied only when the value is read, in
     * getGoodID.
     */
    public void setGoodID(String goodID) {
        this.goodID = goodID;
    }

    public String getHeadPicID() {
        return headPicID;
    }

    /**
     * The value is kept unparsed here; only isDefaultHead reads it as a number.
     */
    public void setHeadPicID(String headPicID) {
        this.headPicID = headPicID;
    }

    public String getSayHiOpen() {
        return sayHiOpen;
    }

    public void setSayHiOpen(String sayHiOpen) {
        this.sayHiOpen = sayHiOpen;
    }

    public String getSayHi() {
        return sayHi;
    }

    public void setSayHi(String sayHi) {
        this.sayHi = sayHi;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPicUrl() {
        return headPicUrl;
    }

    public void setHeadPicUrl(String headPicUrl) {
        this.headPicUrl = headPicUrl;
    }

    public String getHeadStatus() {
        return headStatus;
    }

    public void setHeadStatus(String headStatus) {
        this.headStatus = headStatus;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<TagInfo> getSkilledField() {
        return skilledField;
    }

    public void setSkilledField(List<TagInfo> skilledField) {
        this.skilledField = skilledField;
    }

    /**
     * This list is set only through setQualification; it is not carried across a parcel.
     */
    public List<QualificationInfo> getQualification() {
        return qualification;
    }

    public void setQualification(List<QualificationInfo> qualification) {
        this.qualification = qualification;
    }

    public String getInquiries() {
        return inquiries;
    }

    public void setInquiries(String inquiries) {
        this.inquiries = inquiries;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getVipJHC() {
        return vipJHC;
    }

    public void setVipJHC(String vipJHC) {
        this.vipJHC = vipJHC;
    }

    public String getVipJHS() {
        return vipJHS;
    }

    public void setVipJHS(String vipJHS) {
        this.vipJHS = vipJHS;
    }

    public String getPrilaviaGold() {
        return prilaviaGold;
    }

    public void setPrilaviaGold(String prilaviaGold) {
        this.prilaviaGold = prilaviaGold;
    }

    public String getRealnameAuthStatus() {
        return realnameAuthStatus;
    }

    public void setRealnameAuthStatus(String realnameAuthStatus) {
        this.realnameAuthStatus = realnameAuthStatus;
    }

    public String getMobileAuthStatus() {
        return mobileAuthStatus;
    }

    public void setMobileAuthStatus(String mobileAuthStatus) {
        this.mobileAuthStatus = mobileAuthStatus;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getAward() {
        return award;
    }

    public void setAward(String award) {
        this.award = award;
    }

    public String getFeedbackRate() {
        return feedbackRate;
    }

    public void setFeedbackRate(String feedbackRate) {
        this.feedbackRate = feedbackRate;
    }

    /**
     * Like qualification, this list is filled only by its setter and is null on any copy rebuilt
     * from a parcel.
     */
    public List<EvaluationInfo> getEvaluationList() {
        return evaluationList;
    }

    public void setEvaluationList(List<EvaluationInfo> evaluationList) {
        this.evaluationList = evaluationList;
    }

    public String getQsStatus() {
        return qsStatus;
    }

    public void setQsStatus(String qsStatus) {
        this.qsStatus = qsStatus;
    }

    public String getQtStatus() {
        return qtStatus;
    }

    public void setQtStatus(String qtStatus) {
        this.qtStatus = qtStatus;
    }

    public String getUserSign() {
        return userSign;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSayHiStatus() {
        return sayHiStatus;
    }

    public void setSayHiStatus(String sayHiStatus) {
        this.sayHiStatus = sayHiStatus;
    }

    /**
     * Returns "-1" on an object made by the no-argument constructor until setServerStatus is
     * called.
     */
    public String getServerStatus() {
        return serverStatus;
    }

    public void setServerStatus(String serverStatus) {
        this.serverStatus = serverStatus;
    }

    /**
     * Returns true when headPicID parses to an integer above zero. For example, "3" gives true and
     * "0" gives false. There is no blank check before the parse, so a null, empty or non-numeric
     * headPicID throws NumberFormatException.
     */
    public boolean isDefaultHead() {
        return Integer.valueOf(headPicID) > 0;
    }
}
