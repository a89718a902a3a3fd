/*
 * Holds three public strings, read and written directly without accessors.
 */
package com.prilavia.academy.bean;

public class Result {
    public String returnVal;
    public String resultStatus;
    public String msg;

}
