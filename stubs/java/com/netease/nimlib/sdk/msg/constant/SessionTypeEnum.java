// Stand-in for the NetEase NIM SDK (not the real one): the kind of conversation a message or
// recent contact belongs to (None marks "no conversation" for setChattingAccount).
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    None,
    P2P,
    System
}
