// Stand-in for the NetEase NIM SDK (not the real one): user profiles with no server.
// getUserInfo answers from what is held; fetchUserInfo makes a profile for each account not held
// yet (the account as its name, no avatar), keeps it, and answers with them all on the main
// Looper. The IM server's stand-in (standin.backend) puts the profiles the app's backend knows.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserService {
    private final Map<String, NimUserInfo> users = new HashMap<>();

    public synchronized NimUserInfo getUserInfo(String account) {
        return users.get(account);
    }

    /** For the IM server's stand-in: the account's profile, as the app's backend keeps it. */
    public synchronized void putUserInfo(String account, NimUserInfo info) {
        users.put(account, info);
    }

    public synchronized InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        List<NimUserInfo> result = new ArrayList<>();
        for (String account : accounts) {
            NimUserInfo info = users.get(account);
            if (info == null) {
                info = new NimUserInfo(account, null);
                users.put(account, info);
            }
            result.add(info);
        }
        return new InvocationFuture<>(result);
    }
}
