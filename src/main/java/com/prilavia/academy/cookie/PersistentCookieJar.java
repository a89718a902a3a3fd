/*
 * Adapts PersistentCookieStore to OkHttp's CookieJar. Response cookies are merged into the store
 * under the URL's host, and each request gets that host's stored cookies, or an empty list when
 * the host has none.
 */
package com.prilavia.academy.cookie;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class PersistentCookieJar implements CookieJar {

    private PersistentCookieStore cookieStore;

    public PersistentCookieStore getCookieStore() {
        return cookieStore;
    }

    public PersistentCookieJar(PersistentCookieStore store) {
        cookieStore = store;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.saveCookies(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.loadCookies(url) == null ? new ArrayList<Cookie>() : cookieStore.loadCookies(url);
    }

}
