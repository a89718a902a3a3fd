/*
 * Serializable, so it can be put into an Intent or Bundle as one extra. content holds one line per
 * change and may be null. force is a primitive, so it reads false unless set, which makes a
 * missing value an optional update.
 */
package com.prilavia.academy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The answer of /outer/conf/upgrade: the new version, its list of changes, where to download it,
 * and whether the update is forced.
 */
public class UpgradeInfo implements Serializable {

    private String version;
    private List<String> content;
    private String url;
    private boolean force;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<String> getContent() {
        return content;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}
