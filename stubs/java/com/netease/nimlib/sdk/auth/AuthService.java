// Stand-in for the NetEase NIM SDK (not the real one): sign-in with no server. login accepts the
// account it is given, reports LOGINING then LOGINED to the online-status observers and answers
// the future with the same LoginInfo; logout forgets the account and reports UNLOGIN.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

public class AuthService {
    private String account;

    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        AuthServiceObserver observe = NIMClient.getService(AuthServiceObserver.class);
        observe.notifyStatus(StatusCode.LOGINING);
        account = info.getAccount();
        observe.notifyStatus(StatusCode.LOGINED);
        return new AbortableFuture<>(info);
    }

    public void logout() {
        account = null;
        NIMClient.getService(AuthServiceObserver.class).notifyStatus(StatusCode.UNLOGIN);
    }

    /** The signed-in account, or null; the stand-in's own messages take it as their sender. */
    public String getAccount() {
        return account;
    }
}
