/*
 * Holds a banner's id, image, type and a nested ParamsBean with plain accessors. Interpreting type
 * and choosing which params to read is left to the code that handles a banner tap.
 */
package com.prilavia.academy.bean;

/**
 * A banner: image, what it opens (type) and the parameters for that screen.
 */
public class BannerInfo {

    private String id;
    private String img;
    private String type;
    /**
     * May be null when the source has no params; getParams returns it exactly as stored.
     */
    private ParamsBean params;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ParamsBean getParams() {
        return params;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }
}
