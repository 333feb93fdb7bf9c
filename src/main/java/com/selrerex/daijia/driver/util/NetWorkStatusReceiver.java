/*
 * Receiver for connectivity-change broadcasts that shows a short toast when no active network is
 * connected. A missing ConnectivityManager counts as disconnected, reconnection shows nothing, and
 * each broadcast is judged on its own.
 */
package com.selrerex.daijia.driver.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 网络状态监听: 网络断开时提示.
 */
public class NetWorkStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			return;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			Toast.makeText(context, "网络连接已断开,请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}
}
