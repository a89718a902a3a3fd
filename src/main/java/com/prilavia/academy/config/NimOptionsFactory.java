/*
 * Builds a fresh SDKOptions on each call; only the notification config is set, and every other
 * option keeps the SDK's default.
 */
package com.prilavia.academy.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilavia.academy.UserConfigStore;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * The IM SDK's start options: new-message notifications ring and vibrate as the user's notify
 * settings say (both on until switched off in the settings screen).
 */
public class NimOptionsFactory {

    public static SDKOptions buildSdkOptions(Context context) {
        // The preferences are read once, here, so a change made later takes effect only when the
        // options are built again.
        SharedPreferences phonePrefs = UserConfigStore.getPhonePrefs(context);
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        // A missing key reads as true, so ring and vibrate stay on until the settings screen
        // stores false.
        config.ring = phonePrefs.getBoolean("local_message_voicenotify", true);
        config.vibrate = phonePrefs.getBoolean("local_message_vibratenotify", true);

        SDKOptions options = new SDKOptions();
        options.statusBarNotificationConfig = config;
        return options;
    }
}
