/*
 * Adjusts an activity's status bar through its Window, choosing window flags and system UI
 * visibility by API level. Dark icons are tried first through reflection into ROM-specific fields
 * and then through the standard light-status-bar flag. setStatusBarDarkMode reads the ROM type
 * from the phone preferences, tries the matching ROM call, adds the Android 6 flag, and only then
 * colours the bar through setStatusBarColor2. Reflection failures are caught and reported as false
 * rather than thrown.
 */
package com.prilavia.academy.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.prilavia.academy.UserConfigStore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Status bar colour, translucency and icon colour. Dark icons are set the way the phone's ROM
 * (local_os_type: 1 MIUI, 3 Flyme) or Android 6+ allows.
 */
public class StatusBarUtil {

    /**
     * Height of the status bar in pixels, 0 if the system does not say.
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimension by name at run time; an id of 0 means the resource does
        // not exist.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Lets the content draw under a transparent status bar (Android 4.4+); false when the system
     * cannot, so callers need not leave room for the bar.
     */
    public static boolean setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On 5.0+ the window paints its own bar, here transparent, instead of using the
            // translucent flag, and the layout flags draw the content beneath it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(0x00000000);
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            return true;
        }
        return false;
    }

    public static boolean isStatusBarTranslucent(Activity activity) {
        Window window = activity.getWindow();
        // Recognises both forms setTranslucentStatus produces: the flag on 4.4 and the full-screen
        // layout flag on 5.0+.
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            return true;
        }
        return (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
    }

    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * Colours the status bar (Android 5+), icons unchanged.
     */
    public static void setStatusBarColor2(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // FLAG_TRANSLUCENT_STATUS cleared, hence both flag changes come first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Dark icons on a light status bar of the given colour. Where the phone cannot show dark icons
     * the bar keeps its colour, so white icons stay readable.
     */
    public static void setStatusBarDarkMode(Activity activity, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // An unknown or unset ROM type (0) skips both ROM calls.
        int osType = UserConfigStore.getPhonePrefs(activity).getInt("local_os_type", 0);
        boolean dark = false;
        if (osType == 1) {
            dark = setMiuiDarkIcon(window);
        } else if (osType == 3) {
            dark = setFlymeDarkIcon(activity, true);
        }
        // Applied on 6.0+ whatever the ROM call returned, so a MIUI or Flyme phone on 6.0+ gets
        // both settings. Example: a 5.1 phone with type 0 leaves dark false and the bar colour
        // untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            dark = true;
        }
        if (dark) {
            setStatusBarColor2(activity, color);
        }
    }

    /**
     * Flyme (Meizu) only: dark or light status bar icons through the ROM's window flag. False when
     * the ROM has no such flag.
     */
    public static boolean setFlymeDarkIcon(Activity activity, boolean dark) {
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The flag bit is a static field, hence getInt(null); the flags field belongs to this
            // window's LayoutParams.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            value = dark ? (value | bit) : (value & ~bit);
            meizuFlags.setInt(lp, value);
            // Changing the field alone does not reach the window; setAttributes reapplies the
            // modified params.
            activity.getWindow().setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean setMiuiDarkIcon(Window window) {
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // The field is static, so the object passed to getInt is ignored.
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method extraFlagMethod = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            extraFlagMethod.invoke(window, darkModeFlag, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
