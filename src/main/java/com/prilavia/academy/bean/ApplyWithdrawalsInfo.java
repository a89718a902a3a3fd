/*
 * code is kept as a string, so a caller testing for acceptance compares text, such as
 * "200".equals(code), not a number.
 */
package com.prilavia.academy.bean;

/**
 * The answer to a withdrawal request: code "200" when accepted, and the message.
 */
public class ApplyWithdrawalsInfo {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
