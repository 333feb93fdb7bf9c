/*
 * One-shot locator: getLocation sets up the Baidu LocationClient once, with GPS, bd09ll
 * coordinates and no periodic scanning, and the waiting flag lets only the first result after a
 * request through. That result stops the client, is checked for a real GPS or network fix, saved
 * to SharedDatas, and uploaded when a logged-in driver id exists. release unregisters and discards
 * the client; a later getLocation builds a new one.
 */
package com.selrerex.daijia.driver.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.Sender;
import com.selrerex.daijia.driver.network.UploadDriverPositionClient;

/**
 * 单次定位: 保存司机当前位置 (SharedDatas), 已登录时上传到服务器.
 */
public class LocationUtil implements BDLocationListener {
	private static final String TAG = "LocationUtil";
	private final Context context;
	private LocationClient client;
	/**
	 * Set by getLocation and cleared by the first accepted callback or by release, so late or
	 * duplicate callbacks are dropped.
	 */
	private boolean waiting = false;

	public LocationUtil(Context context) {
		this.context = context;
	}

	/**
	 * 请求一次定位, 结果在主线程回调后保存并上传
	 */
	public void getLocation() {
		if (client == null) {
			client = new LocationClient(context);
			client.registerLocationListener(this);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			// A scan span of 0 asks for one fix per request instead of periodic updates.
			option.setScanSpan(0);
			client.setLocOption(option);
		}
		waiting = true;
		if (!client.isStarted()) {
			client.start();
		}
		client.requestLocation();
	}

	/**
	 * 停止定位
	 */
	public void release() {
		waiting = false;
		if (client != null) {
			client.unRegisterLocationListener(this);
			if (client.isStarted()) {
				client.stop();
			}
			client = null;
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (!waiting || location == null) {
			return;
		}
		waiting = false;
		// The client is stopped before validation, so even an invalid fix ends this request; the
		// next getLocation restarts it.
		if (client != null && client.isStarted()) {
			client.stop();
		}
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		if (!isValid(location.getLocType(), latitude, longitude)) {
			Log.d(TAG, "no location, type " + location.getLocType());
			return;
		}
		SharedDatas.saveDatas(context, latitude, longitude);
		upload(latitude, longitude);
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}

	/**
	 * GPS 或网络定位结果才有效
	 */
	private boolean isValid(int locType, double latitude, double longitude) {
		if (locType != BDLocation.TypeGpsLocation && locType != BDLocation.TypeNetWorkLocation) {
			return false;
		}
		// Both coordinates must differ from Double.MIN_VALUE, and only the pair (0, 0) is
		// rejected, so a point with just one zero coordinate still passes.
		return latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE
				&& !(latitude == 0 && longitude == 0);
	}

	/**
	 * 上传司机位置 (未登录时不上传)
	 */
	private void upload(double latitude, double longitude) {
		SharedPreferences userInfo = context.getSharedPreferences("user_login", Context.MODE_PRIVATE);
		String driverId = userInfo.getString("driverId", "");
		if (!userInfo.getBoolean("isLogin", false) || driverId == null || driverId.length() == 0) {
			return;
		}
		// Longitude goes before latitude in this constructor, and the saved order number (empty
		// when none) is sent along; both callbacks only log.
		UploadDriverPositionClient request = new UploadDriverPositionClient(driverId,
				String.valueOf(longitude), String.valueOf(latitude),
				userInfo.getString("OrderNumber", ""), "0", "");
		new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {
			@Override
			public void onReceived(BaseResultEntity<BaseResultEntity<?>> result, IRequest<?> message) {
				Log.d(TAG, "position uploaded");
			}

			@Override
			public void onError(Exception e, IRequest<?> message) {
				Log.d(TAG, "position upload failed: " + e.getMessage());
			}
		});
	}
}
