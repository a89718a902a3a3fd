/*
 * Two text values, url and invitCode, each null until its setter runs; nothing here checks their
 * form.
 */
package com.prilavia.academy.bean;

/**
 * The invitation picture to share and the user's invitation code.
 */
public class SharePicInfo {

    private String url;
    private String invitCode;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getInvitCode() {
        return invitCode;
    }

    public void setInvitCode(String invitCode) {
        this.invitCode = invitCode;
    }
}
