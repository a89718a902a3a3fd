// Stand-in for the NetEase NIM SDK (not the real one): process helpers. The app runs in one
// process here, so every caller is in the main process.
package com.netease.nimlib.sdk.util;

import android.content.Context;

public class NIMUtil {
    /**
     * Always true here, whatever the context; the SDK's NIMUtil compares the current process's
     * name with the app's package name.
     */
    public static boolean isMainProcess(Context context) {
        return true;
    }
}
