/*
 * Uses empty-string defaults instead of null, so ids and pages can be compared without null
 * checks. The version list is live and is changed through its getter.
 */
package com.bratador.analysis.abtest;

import java.util.ArrayList;
import java.util.List;

/**
 * One A/B test: its id, the page (activity class name, sent as "url") it applies to and its
 * versions. SjkConstants.abTestGroup is the test being edited in the ToB editor.
 */
public class ABTestGroup {

    /**
     * Stays empty until an id is assigned. An empty id is still a valid string to compare.
     */
    private String testId = "";

    /**
     * Empty until the test is bound to a page; an empty page lets any page be edited.
     */
    private String pageName = "";

    private List<AbTestVersion> versionList = new ArrayList<AbTestVersion>();

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public List<AbTestVersion> getVersionList() {
        return versionList;
    }
}
