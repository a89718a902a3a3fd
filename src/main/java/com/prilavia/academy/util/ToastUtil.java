/*
 * Routes every message through EmotionApp.Toaster.builder, so callers pass only the text and, for
 * showToast, a Toast length such as LENGTH_SHORT or LENGTH_LONG.
 */
package com.prilavia.academy.util;

import android.widget.Toast;

import com.prilavia.academy.EmotionApp;

/**
 * The app's short messages, shown through EmotionApp's single toast (empty text shows nothing).
 */
public class ToastUtil {

    public static void showToastMessage(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    public static void showToast(String message, int duration) {
        // Nothing is checked here; the text and duration go unchanged to the shared display call.
        EmotionApp.Toaster.builder.display(message, duration);
    }

    /**
     * The request did not reach the server.
     */
    public static void showNetworkError() {
        showToastMessage("网络不给力,请检查您的网络设置");
    }

    /**
     * The server answered with an error.
     */
    public static void showServerError() {
        showToastMessage("服务器开小差了~");
    }
}
