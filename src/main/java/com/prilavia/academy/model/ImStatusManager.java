/*
 * Turns the IM SDK's online status codes into three screen states, and runs the app's own IM login
 * when the SDK is not logging in by itself. onStatusChanged decides the state from the code and
 * the current LoginMode, and it notifies observers only when the state changes. login runs only in
 * MANUAL mode. When it succeeds, it caches the login info and switches to AUTO, which also changes
 * how later kick-outs map. setLoginMode lets the app set the mode directly.
 */
package com.prilavia.academy.model;

import android.content.Context;

import com.prilavia.academy.config.login.LoginCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.Observable;

/**
 * The IM connection state the screens show: EmotionApp feeds it every online status the SDK
 * reports, and observers (the base activities, the message tab) read getState() when notified.
 */
public class ImStatusManager extends Observable {

    /**
     * LOGINED: connected and logged in; CONNECTING: not (yet) logged in, the banner shows;
     * WONT: the SDK will not log in again by itself (kicked out by another device, forbidden or a
     * bad token).
     */
    public enum ConnectionState {
        LOGINED, CONNECTING, WONT
    }

    /**
     * AUTO: the SDK logs in with the cached login info; MANUAL: the app logs in (or has logged
     * out) itself, so a lost login is not reported as WONT.
     */
    public enum LoginMode {
        AUTO, MANUAL
    }

    private final Context context;
    private LoginMode loginMode;
    private ConnectionState state = ConnectionState.CONNECTING;

    public ImStatusManager(Context context, LoginMode loginMode) {
        // Keeps the application context rather than the one passed in, so the login callback holds
        // no activity.
        this.context = context.getApplicationContext();
        this.loginMode = loginMode;
    }

    /**
     * Maps the SDK's status to a state and notifies observers when it changes. On WONT in AUTO mode
     * the cached login info is cleared, since its token no longer logs in.
     */
    public void onStatusChanged(StatusCode code) {
        ConnectionState newState;
        if (code == StatusCode.LOGINED) {
            newState = ConnectionState.LOGINED;
        } else if (code.wontAutoLogin() && loginMode == LoginMode.AUTO) {
            newState = ConnectionState.WONT;
            // This runs on every such status, even when the state is already WONT.
            LoginCache.clearLoginInfo(context);
        } else {
            newState = ConnectionState.CONNECTING;
        }
        // Repeated codes that map to the same state, such as two CONNECTING codes in a row, notify
        // nobody.
        if (newState != state) {
            state = newState;
            setChanged();
            notifyObservers(state);
        }
    }

    /**
     * The app's own IM login after its backend login, with the user's id and token; AUTO mode
     * leaves it to the SDK. A login that succeeds is cached, so the next start is AUTO.
     */
    public void login(String account, String token) {
        if (loginMode == LoginMode.AUTO) {
            return;
        }
        // The callback runs asynchronously, and the mode stays MANUAL until onSuccess. A failed or
        // thrown login changes neither the cache nor the mode.
        NIMClient.getService(AuthService.class).login(new LoginInfo(account, token)).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo info) {
                LoginCache.saveLoginInfo(context, info);
                loginMode = LoginMode.AUTO;
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    public ConnectionState getState() {
        return state;
    }

    public void setLoginMode(LoginMode loginMode) {
        this.loginMode = loginMode;
    }
}
