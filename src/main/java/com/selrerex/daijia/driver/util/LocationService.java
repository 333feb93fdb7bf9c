/*
 * Unbound started service: each start command triggers one location fix through a lazily created
 * LocationUtil, unless the stop flag in user_login is the string true, in which case it stops
 * itself. START_NOT_STICKY keeps the system from restarting it after it is killed, and onDestroy
 * releases the locating client.
 */
package com.selrerex.daijia.driver.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 定位服务: 每次启动时定位一次, 保存并上传司机位置. 退出程序后 ("stop" 为 "true") 自行停止.
 */
public class LocationService extends Service {
	private LocationUtil locationUtil;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String stop = getSharedPreferences("user_login", MODE_PRIVATE).getString("stop", "false");
		if ("true".equals(stop)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		if (locationUtil == null) {
			locationUtil = new LocationUtil(this);
		}
		locationUtil.getLocation();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (locationUtil != null) {
			locationUtil.release();
			locationUtil = null;
		}
		super.onDestroy();
	}
}
