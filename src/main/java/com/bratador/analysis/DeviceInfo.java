/*
 * Collects the device facts the SDK sends: a cached device id, a cached md5 built from the Wi-Fi
 * MAC or from that id, time formatting, dp/px conversion from a stored density, and screen metrics
 * read fresh from a Context on each call. initialize should run first, so that density follows the
 * app's resources and the id is loaded. Before that, density comes from the system resources.
 * getWifiMacMd5 and buildHash both rest on getUniqueId, so a failed id read changes what they
 * hash.
 */
package com.bratador.analysis;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device facts the SDK sends or lays out with: ids, screen size and density, time stamps.
 */
public class DeviceInfo {

    /**
     * Android 6+ hands every app this address instead of the real one.
     */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    /**
     * This is a static default, so dpToPx works before initialize runs. initialize then replaces
     * it with the app's own density.
     */
    private static float density = Resources.getSystem().getDisplayMetrics().density;

    /**
     * Only getUniqueId writes this, and it does so under the class lock.
     */
    private static String uniqueId;

    /**
     * getUniqueId catches its own failures, so this call fills both caches without throwing from
     * the id read.
     */
    static void initialize(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        getUniqueId(context);
    }

    /**
     * The device id kept in the app's files (see SessionTracker.getOrCreateDeviceId), read once.
     */
    static synchronized String getUniqueId(Context context) {
        // This retries on every call while the id is null or empty, for example after a failed
        // read. Once the id is set, it is never read again.
        if (TextUtils.isEmpty(uniqueId)) {
            try {
                uniqueId = SessionTracker.getOrCreateDeviceId(context);
            } catch (Exception e) {
                Logger.logErrorWithException(DeviceInfo.class, "getUniqueId", e);
            }
        }
        // Never returns null, so callers can concatenate and URL-encode the result directly.
        return uniqueId == null ? "" : uniqueId;
    }

    /**
     * md5 of the Wi-Fi MAC address, sent as the sjkid cookie. Where the MAC is hidden the device
     * id stands in for it. Kept in WIFI_MAC_MD5 once worked out.
     */
    static String getWifiMacMd5(Context context) {
        // A stored hash wins, so the MAC is only looked up until a hash has been stored.
        String stored = Preferences.getInstance().getString(Preferences.PrefKey.WIFI_MAC_MD5);
        if (!TextUtils.isEmpty(stored)) {
            return stored;
        }
        String mac = null;
        try {
            // Without this permission, mac stays null and the device id is used instead.
            if (SessionTracker.checkPermission2(context, "android.permission.ACCESS_WIFI_STATE")) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    mac = wifiInfo.getMacAddress();
                }
            }
        } catch (Exception e) {
            Logger.logErrorWithException(DeviceInfo.class, "getWifiMacMd5", e);
        }
        // Both an unreadable address and the hidden address fall back to the device id. This keeps
        // the hash tied to one device instead of being the same on every device that hides its
        // MAC.
        if (TextUtils.isEmpty(mac) || HIDDEN_MAC.equals(mac)) {
            mac = getUniqueId(context);
        }
        String md5 = SessionTracker.md5(mac);
        // The hash is stored even when it came from the fallback id, so later calls keep returning
        // the same value.
        Preferences.getInstance().setString(Preferences.PrefKey.WIFI_MAC_MD5, md5);
        return md5;
    }

    static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Local time to the second, e.g. 20240131235959; used in playback file names.
     */
    static String formatTimestamp(long millis) {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII, and the default time zone applies.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(millis));
    }

    /**
     * 8 hex digits tying a value to this device: the start of md5(device id + value).
     */
    static String buildHash(Context context, String value) {
        // The same value gives the same 8 characters on one device and a different prefix on
        // another. substring assumes md5 returns at least 8 characters.
        return SessionTracker.md5(getUniqueId(context) + value).substring(0, 8);
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest integer. For example,
        // 10 dp at density 2.75 is 27.5, plus 0.5, which truncates to 28 px.
        return (int) (dp * density + 0.5f);
    }

    public static int pxToDp(float px) {
        // For example, 28 px at density 2.75 is about 10.18, plus 0.5, which truncates to 10 dp.
        return (int) (px / density + 0.5f);
    }

    static int getScreenWidth(Context context) {
        // Read on every call, unlike density, so a rotation changes the result.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    static int getStatusBarHeight(Context context) {
        // Looks up the framework dimension by name and gives 0 when the platform does not define
        // it.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    static boolean isLandscape(Context context) {
        // Square and undefined orientations count as not landscape.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
