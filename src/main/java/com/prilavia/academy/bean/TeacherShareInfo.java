/*
 * Four text values, each null until set. url is the link the share opens and img the picture shown
 * with it; nothing here checks that either is well formed.
 */
package com.prilavia.academy.bean;

/**
 * What is shared for a counsellor or lesson: title, text, image and link.
 */
public class TeacherShareInfo {

    private String title;
    private String introduction;
    private String img;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
