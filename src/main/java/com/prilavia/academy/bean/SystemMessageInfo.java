/*
 * Plain holder for the fields of one message, all text and null when absent, and nothing here
 * checks any of them. type is a string, so readers compare it with equals rather than ==.
 */
package com.prilavia.academy.bean;

/**
 * A system message (the JSON text of a message from the system account).
 */
public class SystemMessageInfo {

    private String id;
    private String type;
    private String title;
    private String msg;
    private String linkText;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getLinkText() {
        return linkText;
    }

    public void setLinkText(String linkText) {
        this.linkText = linkText;
    }
}
