/*
 * Holds one version's edits keyed by element tag, so each view appears at most once and a second
 * bean for the same tag replaces the first. Strings default to empty. view and selected only
 * matter in the editor.
 */
package com.bratador.analysis.abtest;

import android.view.View;

import java.util.HashMap;

/**
 * One version of an A/B test: the changed views keyed by element tag, the page they belong to
 * (sent as "version_url") and, in the editor, its tab in the float bar and whether it is the
 * selected one.
 */
public class AbTestVersion {

    private String versionId = "";

    private String versionName = "";

    private String pageName = "";

    private boolean selected;

    /**
     * The version's tab in the editor's float bar, and null elsewhere. Holding it here keeps that
     * view reachable.
     */
    private View view;

    /**
     * The getter returns this live map, so edits go straight into the version.
     */
    private HashMap<String, ABTestViewBean> viewBeanMap = new HashMap<String, ABTestViewBean>();

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public HashMap<String, ABTestViewBean> getViewBeanMap() {
        return viewBeanMap;
    }
}
