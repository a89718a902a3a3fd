package com.prilavia.academy;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilavia.academy.util.StringUtil2;

public class UserConfigStore {
    /**
     * One prefs file per user id; a null id gives a file name ending in "null".
     */
    public static SharedPreferences getUserPrefs(Context context, String userId) {
        return context.getSharedPreferences("emotion_userconfig_sp_" + userId, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPhonePrefs(Context context) {
        return context.getSharedPreferences("emotion_phoneconfig_sp_", Context.MODE_PRIVATE);
    }

    public static String getLocalUserId(Context context) {
        // Returns "" when no user id has been saved.
        String userId = getPhonePrefs(context).getString("local_user_id", "");
        return userId;
    }

    public static void setLocalUserId(Context context, String userId) {
        // Null or empty ids are ignored so the saved id stays; commit writes synchronously.
        if (!StringUtil2.isEmpty(userId)) {
            getPhonePrefs(context).edit().putString("local_user_id", userId).commit();
        }
    }
}
