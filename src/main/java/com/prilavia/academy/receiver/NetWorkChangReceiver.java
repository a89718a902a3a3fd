/*
 * Turns connectivity-change broadcasts into listener calls: onStart when Wi-Fi becomes connected
 * and available, onEnd when mobile data does. Other actions, network types and states, and
 * broadcasts that lack network info, are ignored.
 */
package com.prilavia.academy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prilavia.academy.adapter2.DualCallback;

/**
 * 监听wi-fi切换蜂窝移动网络的广播
 */

public class NetWorkChangReceiver extends BroadcastReceiver {

    /**
     * May stay null; broadcasts are still parsed, but nobody is told.
     */
    private DualCallback listener;

    public void setListener(DualCallback listener){
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

            // The system puts the NetworkInfo of the network whose state changed under this extra;
            // it can be absent, hence the null check.
            NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            if (netInfo != null) {

                if (NetworkInfo.State.CONNECTED == netInfo.getState() && netInfo.isAvailable()) {
                    // connected to the internet
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {//当WiFi连接上
                        if(listener != null){
                            listener.onStart();
                        }
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {//当mobile连接上
                        if(listener != null){
                            listener.onEnd();
                        }
                    }
                }

            }
        }
    }
}
