/*
 * Polls for grabbable orders while the driver has order grabbing on, and turns each reply into a
 * broadcast. A timer started in onCreate calls loadDatas, which sends a GetNoticeClient request
 * with the stored driverId only when the isroborder preference is true. The reply is handled in a
 * Runnable given to MyPost.post; it stores the work status and passes the order count to
 * waitOrder, which broadcasts "com.easy.cn.newOrder". Destroying the service starts it again.
 */
package com.selrerex.daijia.driver.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.selrerex.daijia.driver.entity.SystemMsgEntity;
import com.selrerex.daijia.driver.network.GetNoticeClient;
import com.selrerex.daijia.driver.util.MyPost;
import com.selrerex.daijia.driver.util.Utils;
import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.Sender;
import com.infinite.network.sender.ValidateUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 订单数量服务
 * 
 */
public class OrderCountService extends Service {
	/**
	 * The user_login preferences, read on every poll, so a change to isroborder takes effect on
	 * the next tick.
	 */
	private SharedPreferences userinfo;
	private Timer mTimer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		userinfo = getSharedPreferences("user_login", MODE_PRIVATE);
		// It first polls after 1 s, then every 10 s, until the service is destroyed.
		mTimer = new Timer();
		// The first poll comes after 1 s, then one every 10 s.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				loadDatas();
			}
		}, 1000, 10000);

	}

	private void loadDatas() {
		if (userinfo.getBoolean("isroborder", false)) {// 开启抢单
			GetNoticeClient request = new GetNoticeClient("",
					userinfo.getString("driverId", ""));
			Sender sender = new Sender();

			sender.send(request, new RequestListener<SystemMsgEntity>() {
				@Override
				public void onReceived(final BaseResultEntity<SystemMsgEntity> result,
						IRequest<?> message) {
					MyPost.post(new Runnable() {
						@Override
						public void run() {
							cancelNotification();
							String orderCount;
							// The count comes from result.getMethod() and the work status from
							// result.getVersion(); an empty count becomes "0".
							if (ValidateUtil.isNull(result.getMethod())) {
								orderCount = "0";
							} else {
								orderCount = result.getMethod();
							}
							// commit() writes synchronously before the count is handled.
							userinfo.edit()
									.putString("workStatus", result.getVersion())
									.commit();// 保存司机工作状态
							if (!ValidateUtil.isNull(orderCount)) {
								// Example: "3" calls Utils.play and broadcasts 3; "0" broadcasts
								// 0.
								if (Integer.parseInt(orderCount) > 0) {// 有可抢单
									Utils.play(OrderCountService.this);// 广播通知
									waitOrder(orderCount);
								} else {// 没有可抢单
									waitOrder("0");
								}
							}
						}
					});

				}

				@Override
				public void onError(Exception e, IRequest<?> message) {
					MyPost.post(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
		// After cancelling its timer, the service starts itself again, and the new instance
		// schedules a fresh timer in onCreate.
		startService(new Intent(this, OrderCountService.class));
	}

	private void cancelNotification() {
	}

	/**
	 * 可抢单通知
	 * 
	 * @param orderCount
	 */
	private void waitOrder(String orderCount) {
		// Any count that is not positive calls Utils.stop and broadcasts "0", which the receiver
		// uses only to close the previous dialog.
		if (!ValidateUtil.isNull(orderCount) && Integer.parseInt(orderCount) > 0) {
			Intent intent = new Intent("com.easy.cn.newOrder");
			intent.putExtra("orderCount", orderCount);
			sendBroadcast(intent);
			
		} else {
			Utils.stop(OrderCountService.this);
			Intent intent = new Intent("com.easy.cn.newOrder");
			intent.putExtra("orderCount", "0");
			sendBroadcast(intent);
		}
	}
}
