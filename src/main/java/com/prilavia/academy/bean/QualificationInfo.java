/*
 * Holds only the qualification's name, as text, null until setName runs.
 */
package com.prilavia.academy.bean;

/**
 * A counsellor's qualification.
 */
public class QualificationInfo {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
