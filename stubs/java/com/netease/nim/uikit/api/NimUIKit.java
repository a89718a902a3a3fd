// Stand-in for the NetEase NIM UI kit (not the real one): init keeps the options for
// NimUIKitImpl.getOptions() and starts with no message-list observers.
package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nim.uikit.impl.NimUIKitImpl;

public class NimUIKit {
    public static void init(Context context, UIKitOptions options) {
        NimUIKitImpl.init(context, options);
    }
}
