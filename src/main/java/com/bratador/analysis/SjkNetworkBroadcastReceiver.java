/*
 * On each connectivity broadcast, checks whether mobile data or Wi-Fi is connected and starts
 * uploading cached playback recordings only when Wi-Fi is connected.
 */
package com.bratador.analysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态监听, 连接wifi时上传回放缓存
 */
public class SjkNetworkBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//获取手机的连接服务管理器，这里是连接管理器类
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		//获取代表联网状态的NetWorkInfo对象
		NetworkInfo gprsNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// 没有移动网络或wifi的设备上对应的 NetworkInfo 为 null
		boolean gprsConnected = gprsNetInfo != null && gprsNetInfo.isConnected();
		boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
		// Either network passes the outer check, but only a Wi-Fi connection triggers the upload,
		// so mobile-only connectivity does nothing.
		if (gprsConnected || wifiConnected) {
			if (wifiConnected) {
				SjkAgent.uploadPlaybackCache();
			}
		}
	}
}
