/*
 * Supplies two identity values: the app key kept in Preferences, and the installed version name
 * read from the package manager.
 */
package com.bratador.analysis;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

class AppInfoUtil
{
    static String getAppKey()
    {
        return Preferences.getInstance().getString(Preferences.PrefKey.APP_KEY);
    }

    static String getVersionName(Context context)
    {
        // Starts empty, so a failed lookup, a null PackageInfo, or a null or empty versionName all
        // yield "". Callers never get null from this method.
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
                if (versionName == null || versionName.length() <= 0) {
                    versionName = "";
                }
            }
        } catch (Exception e) {
            Logger.logException(AppInfoUtil.class, e);
        }
        return versionName;
    }

}
