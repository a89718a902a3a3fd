/*
 * Plain holder of one certificate, all text and null until set; img is the uploaded picture's
 * reference and status its review state, compared as strings. create_time keeps its underscore in
 * both the field and its accessors, so getCreate_time is the name to call.
 */
package com.prilavia.academy.bean;

/**
 * An uploaded qualification certificate and its review status.
 */
public class QualificationCertificationInfo {

    private String id;
    private String name;
    private String img;
    private String create_time;
    private String status;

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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
