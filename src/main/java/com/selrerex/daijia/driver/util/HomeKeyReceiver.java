/*
 * Broadcast receiver that shows a long toast reminding the driver that fare metering continues
 * when the system closes dialogs with the home-key reason. Other close reasons and other actions
 * are ignored.
 */
package com.selrerex.daijia.driver.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * 行程计费中按下Home键时提示司机计费仍在进行.
 */
public class HomeKeyReceiver extends BroadcastReceiver {
	private static final String SYSTEM_REASON = "reason";
	private static final String SYSTEM_HOME_KEY = "homekey";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
				&& SYSTEM_HOME_KEY.equals(intent.getStringExtra(SYSTEM_REASON))) {
			Toast.makeText(context, "订单正在计费中,请尽快返回计费界面", Toast.LENGTH_LONG).show();
		}
	}
}
