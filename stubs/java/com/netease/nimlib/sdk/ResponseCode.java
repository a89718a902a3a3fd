// Stand-in for the NetEase NIM SDK (not the real one): the result codes its callbacks carry.
package com.netease.nimlib.sdk;

public class ResponseCode {
    public static final int RES_SUCCESS = 200;
    // No such object, e.g. a call that nobody is making.
    public static final int RES_ENONEXIST = 404;
    // Given to RequestCallbackWrapper.onResult when the request threw.
    public static final int RES_EXCEPTION = 1000;
}
