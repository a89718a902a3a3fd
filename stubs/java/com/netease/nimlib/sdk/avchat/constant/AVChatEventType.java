// Stand-in for the NetEase NIM SDK (not the real one): the callee's answers to a call that
// AVChatCalleeAckEvent carries. With no peer, none is ever sent.
package com.netease.nimlib.sdk.avchat.constant;

/**
 * Only two answers here; the real enum has more, such as CALLEE_ACK_AGREE.
 */
public enum AVChatEventType {
    CALLEE_ACK_BUSY,
    CALLEE_ACK_REJECT
}
