// Stand-in for the NetEase NIM SDK (not the real one): the online states that
// AuthServiceObserver.observeOnlineStatus reports. This stand-in reports LOGINING and LOGINED on
// sign-in and UNLOGIN on logout; KICKOUT (signed in elsewhere) is never reported, as no server
// exists here.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN,
    LOGINING,
    LOGINED,
    KICKOUT;

    /** Whether the SDK gives up signing in by itself from this status (the account is taken). */
    public boolean wontAutoLogin() {
        return this == KICKOUT;
    }
}
