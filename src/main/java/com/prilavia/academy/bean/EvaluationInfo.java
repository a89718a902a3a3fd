/*
 * Plain holder filled through setters; count is kept as text, so callers parse it before doing any
 * arithmetic with it.
 */
package com.prilavia.academy.bean;

/**
 * One evaluation tag of a counsellor and how often it was given.
 */
public class EvaluationInfo {

    private String tagName;
    private String count;

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
