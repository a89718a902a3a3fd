/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk 4.x), not the real one.
 * WbSdk keeps the app's AuthInfo; nothing is contacted.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        // Only keeps the AuthInfo and ignores the context, where the real SDK uses this call to
        // set itself up.
        authInfo = info;
    }
}
