// Stand-in for the NetEase NIM SDK (not the real one): a message's send/read state.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending,
    success,
    fail,
    read
}
