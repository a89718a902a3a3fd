// Stand-in for the NetEase NIM AV chat kit (not the real one): logging, to android.util.Log.
package com.netease.nim.avchatkit.common.log;

import android.util.Log;

public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
