/*
 * Shows a dialog for the new-order broadcast, keeping at most one on screen through the shared
 * Constants.alertDialog. Each matching broadcast first closes the dialog held there. Then, only
 * for a positive integer count, it builds a new one whose confirm button opens WaitOrderActivity,
 * and stores it for the next broadcast to close.
 */
package com.selrerex.daijia.driver.service;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.activity.WaitOrderActivity;
import com.selrerex.daijia.driver.util.Constants;
import com.infinite.network.sender.ValidateUtil;

public class OrderNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, Intent intent)
	{

		if (intent.getAction().equals("com.easy.cn.newOrder"))
		{

			if (Constants.alertDialog != null)
			{
				Constants.alertDialog.dismiss();
				Constants.alertDialog.cancel();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			String orderCount = intent.getStringExtra("orderCount");
			// A count of "0", or any non-numeric text, ends with the old dialog closed and nothing
			// shown.
			if (!ValidateUtil.isNull(orderCount) && ValidateUtil.isInt(orderCount) && Integer.parseInt(orderCount) > 0)
			{
				builder.setMessage("示例出行提醒：您有" + intent.getStringExtra("orderCount") + "订单可接!");
				builder.setIcon(R.drawable.hint_icon);
				builder.setTitle("示例出行温馨提醒");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent(context, WaitOrderActivity.class);
						// Required because the receiver's context is not an activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
				builder.setNegativeButton("取消", null);
				Constants.alertDialog = builder.create();
				// A system alert window lets the dialog show from a receiver's context, which has
				// no activity window to attach to.
				Constants.alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				Constants.alertDialog.show();
			}
		}
	}
}
