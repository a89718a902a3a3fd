// Stand-in for the NetEase NIM SDK (not the real one): the options given to NIMClient.init, kept
// as they are.
package com.netease.nimlib.sdk;

public class SDKOptions {
    public String appKey;
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
