// Stand-in for Umeng's common SDK (not the real one): the served 9.8.9 jar fails bytecode
// verification under Robolectric's instrumentation. It keeps the settings it is given and sends
// nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean initialized;
    private static boolean logEnabled;
    private static boolean encryptEnabled;

    /**
     * Drops device type and push secret; the real init also reads the manifest's app key.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
        initialized = true;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setEncryptEnabled(boolean enabled) {
        encryptEnabled = enabled;
    }
}
