// Stand-in for the NetEase NIM SDK (not the real one): keeps the online-status observers and
// calls them, on the main Looper, with each status AuthService reports.
package com.netease.nimlib.sdk.auth;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;
import java.util.List;

public class AuthServiceObserver {
    private final List<Observer<StatusCode>> statusObservers = new ArrayList<>();

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        synchronized (statusObservers) {
            statusObservers.remove(observer);
            if (register) {
                statusObservers.add(observer);
            }
        }
    }

    void notifyStatus(final StatusCode code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Observer<StatusCode>> copy;
                synchronized (statusObservers) {
                    copy = new ArrayList<>(statusObservers);
                }
                for (Observer<StatusCode> observer : copy) {
                    observer.onEvent(code);
                }
            }
        });
    }
}
