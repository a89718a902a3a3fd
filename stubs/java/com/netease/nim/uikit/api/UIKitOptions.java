// Stand-in for the NetEase NIM UI kit (not the real one): the kit's settings, kept as the app sets
// them: where the kit may cache files and how long a typed message may get (in the units
// StringUtil.counterChars counts).
package com.netease.nim.uikit.api;

public class UIKitOptions {
    public String appCacheDir;
    public int maxInputTextLength = 5000;
}
