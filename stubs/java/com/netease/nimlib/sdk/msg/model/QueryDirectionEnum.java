// Stand-in for the NetEase NIM SDK (not the real one): the direction of a history query from its
// anchor message (QUERY_OLD: the messages before it).
package com.netease.nimlib.sdk.msg.model;

public enum QueryDirectionEnum {
    QUERY_OLD
}
