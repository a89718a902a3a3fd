/*
 * Stand-in for the Tencent QQ open SDK (an obfuscated build: com.tencent.tauth.c = Tencent,
 * b = IUiListener, d = UiError, connect.c.b = QQShare, open.d.i = ThreadManager), not the real one.
 * QQToken: the app id of a Tencent instance (no user is ever signed in here).
 */
package com.tencent.connect.auth;

/**
 * Holds no open id or access token, unlike the real QQToken.
 */
public class QQToken {

    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
