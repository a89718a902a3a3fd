/*
 * Wraps an OkHttp Cookie for Java serialization. Both fields are transient, so writeObject writes
 * the cookie's parts by hand and readObject rebuilds a new Cookie from them into decodedCookie.
 * getCookie returns the rebuilt cookie after deserialization and the wrapped one otherwise.
 */
package com.prilavia.academy.cookie;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class SerializableCookie implements Serializable {

    private final transient Cookie cookie;
    private transient Cookie decodedCookie;

    public SerializableCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    public Cookie getCookie() {
        // After deserialization the final cookie field is null, so the decoded cookie must take
        // precedence.
        Cookie bestCookie = cookie;
        if (decodedCookie != null) {
            bestCookie = decodedCookie;
        }
        return bestCookie;
    }


    private void writeObject(ObjectOutputStream out) throws IOException {
        // This field order is the stream format: readObject must read the same nine values, with
        // the same types, in the same order.
        out.writeObject(cookie.name());
        out.writeObject(cookie.value());
        out.writeLong(cookie.expiresAt());
        out.writeObject(cookie.domain());
        out.writeObject(cookie.path());
        out.writeBoolean(cookie.secure());
        out.writeBoolean(cookie.httpOnly());
        out.writeBoolean(cookie.hostOnly());
        out.writeBoolean(cookie.persistent());
    }


    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();

        // persistent flag: read to keep the stream in step, not used when rebuilding
        in.readBoolean();

        Cookie.Builder builder = new Cookie.Builder()
                .name(name)
                .value(value)
                .expiresAt(expiresAt);

        // A host-only cookie matches only its exact host; otherwise the domain also covers
        // subdomains.
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
        builder = builder.path(path);

        builder = secure ? builder.secure() : builder;
        builder = httpOnly ? builder.httpOnly() : builder;

        decodedCookie = builder.build();
    }
}
