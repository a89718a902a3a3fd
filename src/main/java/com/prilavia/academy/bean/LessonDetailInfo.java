/*
 * Holds the detail of one course package: fourteen string fields, such as name, prices, purchase
 * state and progress, plus a list of CoursesBean groups, each holding its own list of LessonsBean
 * items. All three levels are Parcelable and pass their data through a Parcel in a fixed field
 * order, which the matching Parcel constructor reads back in the same order. The outer class
 * writes its strings and then the courses list with writeTypedList. CoursesBean writes its lessons
 * with writeList, which records each element's class name, so those elements are read back through
 * a class loader instead of a CREATOR.
 */
package com.prilavia.academy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LessonDetailInfo implements Parcelable {

    /**
     * id :
     * name : 浪漫十年
     * lessonNum : 5
     * learnNum : 5955
     * originalPrice : 822.00
     * nowPrice : E
     * slogan :
     * linkman :
     * isBought : 0
     * courses : [{"courseId":"","courseName":"课程内容","lecturerName":"报名后开课呹~","lessons":[{"id":"","sort":"0010","name":"恋爱必须藏住的十条聊天思维","link":"","mins":"","size":"207.28","trial":"1"},{"id":"","sort":"0009","name":"三个点聊出一段姻缘","link":"","mins":"","size":"0","trial":"0"},{"id":"","sort":"0008","name":"揭秘：男生是怎么想你的！","link":"","mins":"","size":"0","trial":"0"},{"id":"","sort":"0007","name":"快速脱单术，吊起男人胃口就是这么简单！","link":"","mins":"","size":"0","trial":"0"},{"id":"","sort":"0006","name":"TA不爱我，或许你应该看一看他的朋友圈","link":"","mins":"","size":"0","trial":"0"},{"id":"","sort":"0005","name":"一招TA的朋友圈就回来了，你还不学吗？","link":"","mins":"","size":"0","trial":"0"},{"id":"","sort":"0004","name":"你不在TA的安全范围内","link":"","mins":"","size":"0","trial":"0"},{"id":"","sort":"0003","name":"让他心动、让他羞于开口的聊天方式","link":"","mins":"","size":"0","trial":"0"},{"id":"","sort":"0002","name":"作者分享","link":"","mins":"","size":"0","trial":"0"},{"id":"","sort":"0001","name":"释学员学后感","link":"","mins":"","size":"1.81","trial":"0"}]}]
     */

    private String id;
    private String name;
    private String cover;
    private String lessonNum;
    private String learnNum;
    private String originalPrice;
    private String nowPrice;
    private String slogan;
    private String linkman;
    private String infoPic;
    private String lecturers;
    private String isBought;
    private String progress;
    private String stopAt;

    /**
     * Each CoursesBean is one group with a course name, a lecturer name and its own lessons list.
     */
    private List<CoursesBean> courses;

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getStopAt() {
        return stopAt;
    }

    public void setStopAt(String stopAt) {
        this.stopAt = stopAt;
    }

    public String getId() {
        return id;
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

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getInfoPic() {
        return infoPic;
    }

    public void setInfoPic(String infoPic) {
        this.infoPic = infoPic;
    }

    public String getLecturers() {
        return lecturers;
    }

    public void setLecturers(String lecturers) {
        this.lecturers = lecturers;
    }

    public String getIsBought() {
        return isBought;
    }

    public void setIsBought(String isBought) {
        this.isBought = isBought;
    }

    /**
     * Returns the stored list itself, so edits made by the caller change this object's courses.
     */
    public List<CoursesBean> getCourses() {
        return courses;
    }

    /**
     * Stores the given list reference without copying it; null is accepted, and it is written to
     * and read from a Parcel as null.
     */
    public void setCourses(List<CoursesBean> courses) {
        this.courses = courses;
    }

    /**
     * One course group inside the detail. It pairs a course ID, a course name and a lecturer name
     * with the group's lessons, and it serializes the lessons differently from the way the outer
     * class serializes courses.
     */
    public static class CoursesBean implements Parcelable{
        /**
         * courseId :
         * courseName : 课程内容
         * lecturerName : 报名后开课呹~
         * lessons : [{"id":"","sort":"0010","name":"恋爱必须藏住的十条聊天思维","link":"","mins":"","size":"207.28","trial":"1"},{"id":"","sort":"0009","name":"三个点聊出一段姻缘","link":"","mins":"","size":"0","trial":"0"},{"id":"","sort":"0008","name":"揭秘：男生是怎么想你的！","link":"","mins":"","size":"0","trial":"0"},{"id":"","sort":"0007","name":"快速脱单术，吊起男人胃口就是这么简单！","link":"","mins":"","size":"0","trial":"0"},{"id":"","sort":"0006","name":"TA不爱我，或许你应该看一看他的朋友圈","link":"","mins":"","size":"0","trial":"0"},{"id":"","sort":"0005","name":"一招TA的朋友圈就回来了，你还不学吗？","link":"","mins":"","size":"0","trial":"0"},{"id":"","sort":"0004","name":"你不在TA的安全范围内","link":"","mins":"","size":"0","trial":"0"},{"id":"","sort":"0003","name":"让他心动、让他羞于开口的聊天方式","link":"","mins":"","size":"0","trial":"0"},{"id":"","sort":"0002","name":"作者分享","link":"","mins":"","size":"0","trial":"0"},{"id":"","sort":"0001","name":"释学员学后感","link":"","mins":"","size":"1.81","trial":"0"}]
         */

        private String courseId;
        private String courseName;
        private String lecturerName;
        private List<LessonsBean> lessons;

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public String getLecturerName() {
            return lecturerName;
        }

        public void setLecturerName(String lecturerName) {
            this.lecturerName = lecturerName;
        }

        public List<LessonsBean> getLessons() {
            return lessons;
        }

        /**
         * Keeps the caller's list reference. If that reference is null, a round trip through a
         * Parcel gives back an empty list, not null, because readList fills a newly created
         * ArrayList.
         */
        public void setLessons(List<LessonsBean> lessons) {
            this.lessons = lessons;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes three strings and then the lessons list, in that order; the Parcel
            // constructor reads them back the same way.
            dest.writeString(this.courseId);
            dest.writeString(this.courseName);
            dest.writeString(this.lecturerName);
            // writeList writes each element with writeValue, which stores the element's class name
            // before its fields; this takes more bytes than writeTypedList but lets the reader
            // find the element class by name.
            dest.writeList(this.lessons);
        }

        public CoursesBean() {
        }

        protected CoursesBean(Parcel in) {
            // Reads courseId, courseName and lecturerName before the list, in the order they were
            // written.
            this.courseId = in.readString();
            this.courseName = in.readString();
            this.lecturerName = in.readString();
            // readList only adds to an existing list, so one is created first; for a list that was
            // null when written, it adds nothing and the list stays empty.
            this.lessons = new ArrayList<LessonsBean>();
            // The class loader of LessonsBean lets the reader load each element class named in the
            // parcel and find that class's CREATOR.
            in.readList(this.lessons, LessonsBean.class.getClassLoader());
        }

        public static final Creator<CoursesBean> CREATOR = new Creator<CoursesBean>() {
            @Override
            public CoursesBean createFromParcel(Parcel source) {
                return new CoursesBean(source);
            }

            @Override
            public CoursesBean[] newArray(int size) {
                return new CoursesBean[size];
            }
        };

        /**
         * One lesson inside a course group, with seven string fields, among them sort, name, link,
         * mins, size and trial, written to and read from a Parcel in declaration order.
         */
        public static class LessonsBean implements Parcelable{
            /**
             * id :
             * sort : 0010
             * name : 恋爱必须藏住的十条聊天思维
             * link :
             * mins :
             * size : 207.28
             * trial : 1
             */

            private String id;
            private String sort;
            private String name;
            private String link;
            private String mins;
            private String size;
            private String trial;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getSort() {
                return sort;
            }

            public void setSort(String sort) {
                this.sort = sort;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getLink() {
                return link;
            }

            public void setLink(String link) {
                this.link = link;
            }

            public String getMins() {
                return mins;
            }

            public void setMins(String mins) {
                this.mins = mins;
            }

            public String getSize() {
                return size;
            }

            public void setSize(String size) {
                this.size = size;
            }

            public String getTrial() {
                return trial;
            }

            public void setTrial(String trial) {
                this.trial = trial;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The order id, sort, name, link, mins, size, trial is the parcel format; the
                // Parcel constructor must read the same seven strings in the same order.
                dest.writeString(this.id);
                dest.writeString(this.sort);
                dest.writeString(this.name);
                dest.writeString(this.link);
                dest.writeString(this.mins);
                dest.writeString(this.size);
                dest.writeString(this.trial);
            }

            public LessonsBean() {
            }

            /**
             * Mirrors writeToParcel string for string; a missing or extra read shifts every later
             * value into the wrong field, for example putting the size value into trial.
             */
            protected LessonsBean(Parcel in) {
                this.id = in.readString();
                this.sort = in.readString();
                this.name = in.readString();
                this.link = in.readString();
                this.mins = in.readString();
                this.size = in.readString();
                this.trial = in.readString();
            }

            /**
             * Used by readList, which finds it through the class named in the parcel, and by any
             * caller that parcels a single lesson.
             */
            public static final Creator<LessonsBean> CREATOR = new Creator<LessonsBean>() {
                @Override
                public LessonsBean createFromParcel(Parcel source) {
                    return new LessonsBean(source);
                }

                @Override
                public LessonsBean[] newArray(int size) {
                    return new LessonsBean[size];
                }
            };
        }
    }

    /**
     * Leaves every field null, courses included, until setters fill them.
     */
    public LessonDetailInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fourteen strings go first, in declaration order, and courses goes last; the Parcel
        // constructor depends on this exact sequence.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.cover);
        dest.writeString(this.lessonNum);
        dest.writeString(this.learnNum);
        dest.writeString(this.originalPrice);
        dest.writeString(this.nowPrice);
        dest.writeString(this.slogan);
        dest.writeString(this.linkman);
        dest.writeString(this.infoPic);
        dest.writeString(this.lecturers);
        dest.writeString(this.isBought);
        dest.writeString(this.progress);
        dest.writeString(this.stopAt);
        // writeTypedList writes each CoursesBean without its class name, and each group writes its
        // own lessons inside its slot, so nested data follows its parent in the stream.
        dest.writeTypedList(this.courses);
    }

    /**
     * Reads the fourteen strings and then the list in the written order; reading in any other
     * order would put values into the wrong fields.
     */
    protected LessonDetailInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.cover = in.readString();
        this.lessonNum = in.readString();
        this.learnNum = in.readString();
        this.originalPrice = in.readString();
        this.nowPrice = in.readString();
        this.slogan = in.readString();
        this.linkman = in.readString();
        this.infoPic = in.readString();
        this.lecturers = in.readString();
        this.isBought = in.readString();
        this.progress = in.readString();
        this.stopAt = in.readString();
        // createTypedArrayList rebuilds each group through CoursesBean.CREATOR and returns null if
        // courses was null when written, so unlike lessons, a null courses list survives the round
        // trip as null.
        this.courses = in.createTypedArrayList(CoursesBean.CREATOR);
    }

    /**
     * Entry point for rebuilding a LessonDetailInfo from a Parcel; newArray returns an array of
     * the given size filled with nulls.
     */
    public static final Creator<LessonDetailInfo> CREATOR = new Creator<LessonDetailInfo>() {
        @Override
        public LessonDetailInfo createFromParcel(Parcel source) {
            return new LessonDetailInfo(source);
        }

        @Override
        public LessonDetailInfo[] newArray(int size) {
            return new LessonDetailInfo[size];
        }
    };
}
