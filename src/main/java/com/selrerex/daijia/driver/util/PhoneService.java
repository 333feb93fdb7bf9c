/*
 * Unbound service that only checks the isroborder flag in user_login: if it is false or absent,
 * the service stops itself; otherwise START_STICKY lets the system recreate it after it is killed.
 */
package com.selrerex.daijia.driver.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 指定接单时运行的服务 (开机检测到指定接单时启动, 下班时停止); 不在指定接单状态时自行停止.
 */
public class PhoneService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!getSharedPreferences("user_login", MODE_PRIVATE).getBoolean("isroborder", false)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		return START_STICKY;
	}
}
