/*
 * Keeps HTTP cookies per host in a concurrent in-memory map. When the persistent flag is set, it
 * mirrors each host's persistent cookies into SharedPreferences as one comma-joined string of
 * hex-encoded serialized cookies. The constructor reloads every stored host, so cookies survive
 * restarts. saveCookies merges a response's cookies and hands the result to replaceCookies, which
 * rewrites both the map and prefs. loadCookies drops expired cookies as a side effect and rewrites
 * prefs when it removed any.
 */
package com.prilavia.academy.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class PersistentCookieStore {

    /**
     * Keyed by url.host(). Each value is a mutable list that loadCookies hands out and
     * replaceCookies clears and refills in place.
     */
    private final ConcurrentHashMap<String, List<Cookie>> cookieMap;
    private final SharedPreferences prefs;
    private boolean persistent;

    public PersistentCookieStore(Context context, boolean persistent) {
        this.persistent = persistent;
        cookieMap = new ConcurrentHashMap<String, List<Cookie>>();
        prefs = context.getSharedPreferences("cookie_prefs", 0);
        Map<String, ?> prefsMap = prefs.getAll();

        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            // An empty string is what replaceCookies stores for a host with no persistent cookies,
            // so such hosts get no map entry.
            if (entry.getValue() != null && !"".equals(entry.getValue())) {
                List<Cookie> cookies = new ArrayList<Cookie>();
                // Hex text contains no commas, so splitting on commas gives back each encoded
                // cookie. A cookie that fails to decode is left out, and the rest are kept.
                for (String value : TextUtils.split((String) entry.getValue(), ",")) {
                    Cookie cookie = decodeCookie(value);
                    if (cookie != null) {
                        cookies.add(cookie);
                    }
                }
                cookieMap.put(entry.getKey(), cookies);
            }
        }
    }


    /**
     * A response sets only the cookies it names: a stored cookie with the same name, domain and
     * path is replaced, and the host's other cookies stay.
     */
    public void saveCookies(HttpUrl url, List<Cookie> cookies) {
        // Example: stored [a, b] and a response [a2] that shares a's name, domain and path. a is
        // dropped and b kept, giving [b, a2]; new cookies always go after the kept ones.
        List<Cookie> kept = new ArrayList<Cookie>();
        if (cookieMap.containsKey(url.host())) {
            for (Cookie stored : cookieMap.get(url.host())) {
                boolean replaced = false;
                for (Cookie cookie : cookies) {
                    replaced |= cookie.name().equals(stored.name()) && cookie.domain().equals(stored.domain())
                            && cookie.path().equals(stored.path());
                }
                if (!replaced) {
                    kept.add(stored);
                }
            }
        }
        kept.addAll(cookies);
        replaceCookies(url, kept);
    }


    public List<Cookie> loadCookies(HttpUrl url) {
        String host = url.host();
        List<Cookie> ret = null;
        if (cookieMap.containsKey(host)) {
            // Loops over a copy so that removing expired cookies from the live list cannot throw
            // ConcurrentModificationException.
            List<Cookie> cookies = new ArrayList<>();
            List<String> serializableCookies = new ArrayList<>();
            cookies.addAll(cookieMap.get(host));
            for (Cookie cookie : cookies) {
                if (isExpired(cookie)) {
                    cookieMap.get(host).remove(cookie);
                } else if (cookie.persistent()) {
                    serializableCookies.add(encodeCookie(new SerializableCookie(cookie)));
                }
            }
            // The live list shrinks only if something expired. For example, 3 cookies with 1
            // expired leaves 2 < 3, so prefs are rewritten with the persistent survivors collected
            // above.
            if (persistent && cookieMap.get(host).size() < cookies.size()) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(url.host(), TextUtils.join(",", serializableCookies));
                editor.apply();
            }

            // Returns the map's own list, not a copy, and returns null for a host never seen.
            ret = cookieMap.get(host);
        }
        return ret;
    }


    /**
     * Replaces all cookies for the host with the ones given; only the persistent ones are written
     * to prefs, so session cookies last as long as the process. An empty list empties the host.
     */
    public void replaceCookies(HttpUrl url, List<Cookie> cookies) {
        String host = url.host();
        // Clears the existing list in place, so a list returned earlier by loadCookies shows the
        // new contents.
        if (cookieMap.containsKey(host)) {
            cookieMap.get(host).clear();
        } else {
            cookieMap.put(host, new ArrayList<Cookie>());
        }

        for (Cookie cookie : cookies) {
            cookieMap.get(host).add(cookie);
        }
        if (persistent) {
            List<String> serializableCookies = new ArrayList<String>();
            for (Cookie cookie : cookieMap.get(host)) {
                if (cookie.persistent()) {
                    serializableCookies.add(encodeCookie(new SerializableCookie(cookie)));
                }
            }
            SharedPreferences.Editor editor = prefs.edit();
            // Writes the host key even when no cookie qualifies, leaving an empty string that the
            // constructor skips.
            editor.putString(url.host(), TextUtils.join(",", serializableCookies));
            editor.apply();
        }
    }


    public void removeAll() {
        // Empties memory and every prefs entry, whatever the persistent flag says.
        cookieMap.clear();
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    private boolean isExpired(Cookie cookie) {
        // Compares expiresAt, in epoch milliseconds, to the current time. A cookie expiring
        // exactly now still counts as live.
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    private String encodeCookie(SerializableCookie cookie) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        String ret = null;
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(cookie);
        } catch (Exception e) {
            return ret;
        }

        ret = toHex(os.toByteArray());
        return ret;
    }

    private Cookie decodeCookie(String cookieString) {
        // Returns null when the bytes do not deserialize to a SerializableCookie; the error is
        // only printed.
        byte[] bytes = fromHex(cookieString);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        Cookie cookie = null;
        try {
            cookie = ((SerializableCookie) new ObjectInputStream(byteArrayInputStream)
                    .readObject()).getCookie();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cookie;
    }


    private String toHex(byte[] bytes) {
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking makes the byte unsigned, so byte -1 becomes 255 and prints as ff rather than
            // ffffffff.
            int i = b & 0xFF;
            // Pads one-digit values so every byte takes two characters: 5 becomes 05.
            if (i < 0x10) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(i));
        }
        return sb.toString().toUpperCase();
    }


    private byte[] fromHex(String hex) {
        final int len = hex.length();
        final byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Adds the high digit shifted by 4 to the low digit: "0A" gives 0*16+10 = 10.
            // Character.digit accepts either case, so the uppercase output of toHex decodes.
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

}
