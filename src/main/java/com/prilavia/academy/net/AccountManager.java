/*
 * Shared request context for the networking code. One eagerly created instance holds the cookie
 * jar, which HttpRequest's client consults on every request and response. It also holds a header
 * map that is copied into each request.
 */
package com.prilavia.academy.net;

import com.prilavia.academy.cookie.PersistentCookieJar;
import com.prilavia.academy.cookie.PersistentCookieStore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds what every request of HttpRequest carries: the cookie jar (the login session) and the
 * default headers. Clearing the cookie store logs the user out of the server.
 */
public class AccountManager {

    private static final AccountManager instance = new AccountManager();

    private PersistentCookieJar cookieJar;
    private final HeaderMap headers = new HeaderMap();

    public static AccountManager getInstance() {
        return instance;
    }

    public AccountManager setCookieJar(PersistentCookieJar cookieJar) {
        // The jar can be swapped at any time, since requests read the current jar each time they
        // load or save cookies.
        this.cookieJar = cookieJar;
        return this;
    }

    public PersistentCookieJar getCookieJar() {
        return cookieJar;
    }

    /**
     * Headers added to every request, e.g. traceID and systemID set by EmotionApp.
     */
    public HeaderMap headers() {
        return headers;
    }

    /**
     * Null until EmotionApp has set the cookie jar.
     */
    public PersistentCookieStore getStore() {
        return cookieJar == null ? null : cookieJar.getCookieStore();
    }

    public static class HeaderMap {

        /**
         * Insertion order is kept, and a put under an existing name replaces its value.
         */
        private final Map<String, String> values = new LinkedHashMap<String, String>();

        public synchronized HeaderMap put(String name, String value) {
            values.put(name, value);
            return this;
        }

        /**
         * Sending works on a copy, so a put from another thread cannot change the map while
         * HttpRequest iterates over it.
         */
        synchronized Map<String, String> snapshot() {
            return new LinkedHashMap<String, String>(values);
        }
    }

}
