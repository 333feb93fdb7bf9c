/*
 * On battery-changed broadcasts, stores the charge as a whole percentage in the user_login
 * preferences. Broadcasts that lack a level or have a non-positive scale are skipped.
 */
package com.selrerex.daijia.driver.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * 电量监听: 把当前电量 (0-100) 存到 "user_login" 的 "phone_power".
 */
public class PhonePowerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			return;
		}
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		if (level < 0 || scale <= 0) {
			return;
		}
		// Integer division rounds down; e.g. level 2 on scale 3 stores 66.
		context.getSharedPreferences("user_login", Context.MODE_PRIVATE).edit()
				.putInt("phone_power", level * 100 / scale).commit();
	}
}
