/*
 * Holds one entry of a course list as ten string fields. It can be filled through the ten-argument
 * constructor, through the no-argument constructor plus setters, or from a Parcel. It implements
 * Parcelable so an entry can be passed between Android components: writeToParcel writes the ten
 * fields in a fixed order, and the protected Parcel constructor, reached through CREATOR, reads
 * them back in that same order. Counts, prices and progress are all kept as text, so callers parse
 * them themselves.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * des: 我的课程列表的实体类
 */

public class CurriculaListBean implements Parcelable {


    /**
     * id :
     * name : 浪漫十年
     * lessonNum : 5
     * learnNum : 5955
     * originalPrice : 822.00
     * nowPrice : E
     * type : 系列课程   三种类型 课程  系列课程   每日金句
     */

    private String id;
    private String name;
    private String cover;
    private String lessonNum;
    private String learnNum;
    private String originalPrice;
    private String nowPrice;
    private String lecturers;
    private String type;
    private String progress;


    /**
     * Takes the values in the same order as the fields are declared and stores all ten as given,
     * nulls included, with no parsing or checks.
     */
    public CurriculaListBean(String id, String name, String cover, String lessonNum, String learnNum, String originalPrice, String nowPrice, String lecturers, String type, String progress) {
        this.id = id;
        this.name = name;
        this.cover = cover;
        this.lessonNum = lessonNum;
        this.learnNum = learnNum;
        this.originalPrice = originalPrice;
        this.nowPrice = nowPrice;
        this.lecturers = lecturers;
        this.type = type;
        this.progress = progress;
    }

    /**
     * Used when the fields are filled later by setters; every field starts as null.
     */
    public CurriculaListBean() {
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLessonNum() {
        return lessonNum;
    }

    public void setLessonNum(String lessonNum) {
        this.lessonNum = lessonNum;
    }

    public String getLearnNum() {
        return learnNum;
    }

    public void setLearnNum(String learnNum) {
        this.learnNum = learnNum;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getNowPrice() {
        return nowPrice;
    }

    public void setNowPrice(String nowPrice) {
        this.nowPrice = nowPrice;
    }

    public String getLecturers() {
        return lecturers;
    }

    public void setLecturers(String lecturers) {
        this.lecturers = lecturers;
    }

    @Override
    public int describeContents() {
        // Zero, since the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the parcel format: the Parcel constructor must read the same ten
        // strings in the same order, so a new field has to go in at the same position in both
        // methods. writeString accepts null, and the value reads back as null.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.cover);
        dest.writeString(this.lessonNum);
        dest.writeString(this.learnNum);
        dest.writeString(this.originalPrice);
        dest.writeString(this.nowPrice);
        dest.writeString(this.lecturers);
        dest.writeString(this.type);
        dest.writeString(this.progress);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a Parcel carries no field
     * names, so a mismatch would put, for example, the cover text into name.
     */
    protected CurriculaListBean(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.cover = in.readString();
        this.lessonNum = in.readString();
        this.learnNum = in.readString();
        this.originalPrice = in.readString();
        this.nowPrice = in.readString();
        this.lecturers = in.readString();
        this.type = in.readString();
        this.progress = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild entries; newArray gives an array of the
     * requested size with every slot null.
     */
    public static final Creator<CurriculaListBean> CREATOR = new Creator<CurriculaListBean>() {
        @Override
        public CurriculaListBean createFromParcel(Parcel source) {
            return new CurriculaListBean(source);
        }

        @Override
        public CurriculaListBean[] newArray(int size) {
            return new CurriculaListBean[size];
        }
    };
}
