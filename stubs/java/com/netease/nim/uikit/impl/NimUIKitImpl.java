// Stand-in for the NetEase NIM UI kit (not the real one): holds the options NimUIKit.init was
// given (defaults before that).
package com.netease.nim.uikit.impl;

import android.content.Context;

import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;

public class NimUIKitImpl {
    private static UIKitOptions options;

    public static void init(Context context, UIKitOptions options) {
        NimUIKitImpl.options = options != null ? options : new UIKitOptions();
        MessageListPanelHelper.getInstance().clearObservers();
    }

    public static UIKitOptions getOptions() {
        if (options == null) {
            options = new UIKitOptions();
        }
        return options;
    }
}
