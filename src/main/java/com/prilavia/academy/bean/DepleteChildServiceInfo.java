/*
 * overplusTime is an int, so it is 0 when never set, which reads as no seconds left.
 */
package com.prilavia.academy.bean;

/**
 * One paid service left in a chat (the call or the word part of DepleteServiceInfo): the
 * seconds that remain of it.
 */
public class DepleteChildServiceInfo {

    private int overplusTime;

    public int getOverplusTime() {
        return overplusTime;
    }

    public void setOverplusTime(int overplusTime) {
        this.overplusTime = overplusTime;
    }
}
