/*
 * Three static helpers over the same two preference keys: save writes both keys, get reads them
 * back, and clear removes both.
 */
package com.prilavia.academy.config.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilavia.academy.UserConfigStore;
import com.netease.nimlib.sdk.auth.LoginInfo;

/**
 * The IM account and token of the last IM login, kept in the phone preferences (local_im_account,
 * local_im_token). With them the SDK logs in by itself at start.
 */
public class LoginCache {

    /**
     * Null when either value is missing.
     */
    public static LoginInfo getLoginInfo(Context context) {
        SharedPreferences prefs = UserConfigStore.getPhonePrefs(context);
        String account = prefs.getString("local_im_account", "");
        String token = prefs.getString("local_im_token", "");
        // An empty default stands for a missing key, so a stored empty string also counts as
        // missing.
        if (account.length() == 0 || token.length() == 0) {
            return null;
        }
        return new LoginInfo(account, token);
    }

    public static void saveLoginInfo(Context context, LoginInfo info) {
        // info must not be null. commit writes before returning, and its boolean result is
        // ignored; a null account or token is stored as removed, so a later getLoginInfo returns
        // null.
        UserConfigStore.getPhonePrefs(context).edit()
                .putString("local_im_account", info.getAccount())
                .putString("local_im_token", info.getToken())
                .commit();
    }

    public static void clearLoginInfo(Context context) {
        UserConfigStore.getPhonePrefs(context).edit()
                .remove("local_im_account")
                .remove("local_im_token")
                .commit();
    }
}
