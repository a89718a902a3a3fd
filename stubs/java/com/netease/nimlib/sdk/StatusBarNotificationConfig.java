// Stand-in for the NetEase NIM SDK (not the real one): how new-message notifications alert
// (ring, vibrate). This stand-in posts no notifications; NIMClient only keeps the config.
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
    public boolean ring = true;
    public boolean vibrate = true;
}
