// Stand-in for the NetEase NIM SDK (not the real one): options of an outgoing call; extendMessage
// reaches the callee as AVChatData.getExtra(), the other two are kept as set.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatNotifyOption {
    public boolean forceKeepCalling;
    public boolean webRTCCompat;
    public String extendMessage;
}
