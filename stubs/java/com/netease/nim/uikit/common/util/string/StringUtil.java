// Stand-in for the NetEase NIM UI kit (not the real one): string helpers.
package com.netease.nim.uikit.common.util.string;

public class StringUtil {
    /** The length of text where a character beyond Latin-1 (e.g. Chinese) counts as two. */
    public static int counterChars(String text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            count += text.charAt(i) > 0xFF ? 2 : 1;
        }
        return count;
    }
}
