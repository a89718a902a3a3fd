// Stand-in for the NetEase NIM AV chat kit (not the real one): keeps the application context the
// kit works with.
package com.netease.nim.avchatkit;

import android.content.Context;

public class AVChatKit {
    private static Context context;

    public static void setContext(Context context) {
        AVChatKit.context = context.getApplicationContext();
    }
}
