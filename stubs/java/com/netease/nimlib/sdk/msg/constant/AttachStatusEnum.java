// Stand-in for the NetEase NIM SDK (not the real one): the transfer state of a message's file
// (def: not transferred yet).
package com.netease.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    def,
    transferred,
    fail
}
