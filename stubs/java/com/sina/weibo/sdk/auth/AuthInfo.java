/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk 4.x), not the real one.
 * AuthInfo holds the app key, redirect URL and scope given to WbSdk.install.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    /**
     * Ignores the context, from which the real AuthInfo reads the app's package name and signing
     * key hash.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
