package com.prilavia.academy.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The login session: a persistent cookie outlives the store, a session cookie does not, logout clears all; a later
 * response replaces only the cookies it sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersistentCookieStoreTest {

    private final HttpUrl url = HttpUrl.get("http://api.example/outer/user/login");

    @Test
    public void persistentCookieSurvivesNewStoreAndLogoutClearsIt() {
        Context context = RuntimeEnvironment.getApplication();
        Cookie session = new Cookie.Builder().name("JSESSIONID").value("abc").domain("api.example").build();
        Cookie token = new Cookie.Builder().name("token").value("t-1").domain("api.example")
                .expiresAt(System.currentTimeMillis() + 3_600_000L).build();
        new PersistentCookieStore(context, true).saveCookies(url, Arrays.asList(session, token));

        PersistentCookieStore reopened = new PersistentCookieStore(context, true);
        List<Cookie> loaded = reopened.loadCookies(url);
        assertEquals(1, loaded.size());
        assertEquals("token", loaded.get(0).name());
        assertEquals("t-1", loaded.get(0).value());

        reopened.removeAll();
        assertNull(new PersistentCookieStore(context, true).loadCookies(url));
    }

    @Test
    public void aLaterResponseReplacesOnlyTheCookiesItSets() {
        PersistentCookieStore store = new PersistentCookieStore(RuntimeEnvironment.getApplication(), true);
        long hour = System.currentTimeMillis() + 3_600_000L;
        store.saveCookies(url, Arrays.asList(
                new Cookie.Builder().name("JSESSIONID").value("abc").domain("api.example").build(),
                new Cookie.Builder().name("token").value("t-1").domain("api.example").expiresAt(hour).build()));
        store.saveCookies(url, Arrays.asList(
                new Cookie.Builder().name("token").value("t-2").domain("api.example").expiresAt(hour).build()));

        List<String> sent = new ArrayList<>();
        for (Cookie cookie : store.loadCookies(url)) {
            sent.add(cookie.name() + "=" + cookie.value());
        }
        assertEquals(Arrays.asList("JSESSIONID=abc", "token=t-2"), sent);
    }
}
