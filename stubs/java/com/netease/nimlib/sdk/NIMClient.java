// Stand-in for the NetEase NIM SDK (not the real one). Entry point: init keeps the options and,
// given cached login info, signs that account in at once (auto login); getService hands out one
// in-memory instance per service class (MsgService, MsgServiceObserve, AuthService,
// AuthServiceObserver, UserService, and the AVChatManager behind AVChatManager.getInstance()).
// No server is contacted: messages, recent contacts and user info live in those instances.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static Context context;
    private static SDKOptions options;

    /**
     * Starts a fresh SDK: services made before (a previous application instance in the same
     * process) are dropped, so no stored message outlives it.
     */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        NIMClient.context = context.getApplicationContext();
        NIMClient.options = options;
        synchronized (services) {
            services.clear();
        }
        if (loginInfo != null) {
            getService(AuthService.class).login(loginInfo);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        synchronized (services) {
            Object service = services.get(clazz);
            if (service == null) {
                try {
                    service = clazz.newInstance();
                } catch (Exception e) {
                    throw new IllegalArgumentException("no NIM service " + clazz.getName(), e);
                }
                services.put(clazz, service);
            }
            return (T) service;
        }
    }

    /** Replaces the notification config of the options given to init. */
    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        if (options != null) {
            options.statusBarNotificationConfig = config;
        }
    }
}
