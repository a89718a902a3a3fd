// Stand-in for the NetEase NIM UI kit (not the real one): the kit turns emoticon codes into
// images; this stand-in has no emoticon images, so text is shown and kept as it is (emoji
// characters draw as text).
package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;
import android.text.Editable;
import android.widget.TextView;

public class MoonUtil {
    public static void identifyRecentVHFaceExpressionAndTags(Context context, TextView textView, String value,
                                                             int align, float scale) {
        textView.setText(value);
    }

    public static void replaceEmoticons(Context context, Editable editable, int start, int count) {
    }
}
