/*
 * Holds a single int field, which reads 0 until setCode runs.
 */
package com.prilavia.academy.bean;

/**
 * The answer to saving the greeting: its code.
 */
public class HelloInfo {

    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
