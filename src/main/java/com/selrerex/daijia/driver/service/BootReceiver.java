/*
 * Reacts to device boot and shutdown broadcasts for the driver stored in the "user_login"
 * preferences, and does nothing for either when no driverId is stored. On boot it starts
 * PhoneService and asks the server for the driver's punch-card status. A runnable handed to MyPost
 * then writes the "isroborder" flag and may start more services. On shutdown it sends a
 * punch-card-down request, and once a reply arrives it clears the flag and stops OrderCountService
 * and PhoneService.
 */
package com.selrerex.daijia.driver.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.selrerex.daijia.driver.entity.BaseEntity;
import com.selrerex.daijia.driver.entity.PunchCardEntity;
import com.selrerex.daijia.driver.network.CheckPunchCardClient;
import com.selrerex.daijia.driver.network.PunchCardDownClient;
import com.selrerex.daijia.driver.util.MyPost;
import com.selrerex.daijia.driver.util.PhoneService;
import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.Sender;
import com.infinite.network.sender.ValidateUtil;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only these two actions are handled; any other action reaching the receiver has no
		// effect.
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {// 开机时启动service
			context.startService(new Intent(context, PhoneService.class));
			loadPunchCardStatus(context);
		}else if (intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN")) {//关机 下班
			punchCardDown(context);
		}
	}

	private void loadPunchCardStatus(final Context context) {
		// The same preferences file supplies driverId and receives the isroborder flag written
		// later by the reply handler.
		final SharedPreferences userInfo = context.getSharedPreferences("user_login", Context.MODE_PRIVATE);
		final String driverId = userInfo.getString("driverId", "");// 司机ID
		// With no stored driver id no request is sent, so a boot before any login leaves the flag
		// and services as they are.
		if (!ValidateUtil.isNull(driverId)) {
			CheckPunchCardClient request = new CheckPunchCardClient(driverId,
					"");
			Sender sender = new Sender();
			sender.send(request, new RequestListener<PunchCardEntity>() {

						@Override
						public void onReceived(
								final BaseResultEntity<PunchCardEntity> result,
								IRequest<?> message) {
							// The reply is handled inside a runnable given to MyPost, so every
							// preference write and service start below happens there rather than
							// directly in onReceived.
							MyPost.post(new Runnable() {
								@Override
								public void run() {
									// The status is read from the result's method field; when
									// ValidateUtil.isNull reports it, the stored flag keeps its
									// previous value.
									String serverStatus = result.getMethod();
									if (!ValidateUtil.isNull(serverStatus)) {
										if (serverStatus.equals("1")) {// 正常接单
											userInfo.edit().putBoolean("isroborder", false).commit();
										} else if (serverStatus.equals("0")) {// 指定接单
											// commit writes the preference synchronously before
											// the services are started, so they can read the new
											// value.
											userInfo.edit().putBoolean("isroborder", true).commit();
											// 指定接单状态开启
											// 1.sms过滤服务
											Intent smsIntent=new Intent(context,PhoneService.class);
											context.startService(smsIntent);
											
											// The sign is checked only for status "0": "1" starts
											// PhoneService again and also OrderCountService, while
											// "2" does nothing here.
											if (!ValidateUtil.isNull(result.getSign())) {
												if (result.getSign().equals("1")) {
													// 1--开机检测订单
													Intent intent=new Intent(context,PhoneService.class);
													context.startService(intent);
													
													Intent orderCountIntent=new Intent(context,OrderCountService.class);
													context.startService(orderCountIntent);
												} else if (result.getSign().equals("2")) {
													// 2--验证订单
													
												}
											}
										}
									}
								}
							});

						}

						@Override
						public void onError(Exception e, IRequest<?> message) {
						}
					});
		}
	}
	
	/**
	 * 下班插入司机信息
	 */
	private void punchCardDown(final Context context){
		
		final SharedPreferences userInfo = context.getSharedPreferences("user_login", Context.MODE_PRIVATE);
		final String driverId = userInfo.getString("driverId", "");// 司机ID
		if (!ValidateUtil.isNull(driverId)) {
			String phone = userInfo.getString("driver_phone", "");
			// The request carries the driver id, the stored phone (an empty string if none) and
			// the fixed arguments "0", "0" and "".
			PunchCardDownClient request = new PunchCardDownClient(driverId,phone,"0","0","");
			Sender sender = new Sender();
			sender.send(request, new RequestListener<BaseEntity>() {
						
						@Override
						public void onReceived(
								final BaseResultEntity<BaseEntity> result,
								final IRequest<?> message) {
							// Tear-down runs only after a server reply arrives, and it does not
							// look at the reply's content.
							MyPost.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "下班", Toast.LENGTH_SHORT).show();
									userInfo.edit().putBoolean("isroborder", false).commit();
									Log.d("test","下班");
									//指定接单状态关闭
									Intent intent=new Intent(context,OrderCountService.class);
									context.stopService(intent);
									// 2.短信过滤服务 关闭
									Intent smsIntent=new Intent(context,PhoneService.class);
									context.stopService(smsIntent);
								}
							});
						}
						
						@Override
						public void onError(Exception e, IRequest<?> message) {
							
						}
					});
		}
	}

}
