// Stand-in for the NetEase NIM SDK (not the real one): message kinds; undef is the type of the
// empty anchor messages used for history queries.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    undef,
    text,
    image,
    audio,
    tip,
    notification
}
