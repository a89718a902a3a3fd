// Stand-in for the NetEase NIM SDK (not the real one): per-message switches. Here only
// enableUnreadCount has an effect (an incoming message with it off does not raise the recent
// contact's unread count); the others are kept as set.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class CustomMessageConfig implements Serializable {
    public boolean enableHistory = true;
    public boolean enablePush = true;
    public boolean enableUnreadCount = true;
}
