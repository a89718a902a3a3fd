// Stand-in for the NetEase NIM SDK (not the real one): the kind of call (voice only here).
package com.netease.nimlib.sdk.avchat.constant;

/**
 * Only AUDIO here; the real enum also has VIDEO.
 */
public enum AVChatType {
    AUDIO
}
