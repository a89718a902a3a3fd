/*
 * Percent-encodes a query value with Uri.encode when SjkConstants.isUrlEncoded is set, and
 * otherwise returns it unchanged.
 */
package com.bratador.analysis;

import android.net.Uri;

class UrlEncoder
{
    public static String encode(String url) {
        if (SjkConstants.isUrlEncoded)
            return Uri.encode(url, "UTF-8");
        return url;
    }

}
