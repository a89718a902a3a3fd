// Stand-in for the NetEase NIM SDK (not the real one): an IM user's profile as UserService holds
// it: a display name and an avatar URL (null when none is known).
package com.netease.nimlib.sdk.uinfo.model;

public class NimUserInfo {
    private final String name;
    private final String avatar;

    public NimUserInfo(String name, String avatar) {
        this.name = name;
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
