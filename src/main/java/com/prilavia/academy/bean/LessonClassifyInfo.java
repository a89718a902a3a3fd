/*
 * Holds a category's id and name as text, both null until set; no equality is defined, so compare
 * categories by id.
 */
package com.prilavia.academy.bean;

/**
 * A lesson category (a tab of the lessons page).
 */
public class LessonClassifyInfo {

    private String id;
    private String name;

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
}
