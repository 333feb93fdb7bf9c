/*
 * Creates the single map engine when the process starts and keeps a static reference to the
 * application, so code without a Context, such as Alarms, can reach it.
 */
package com.selrerex.daijia.driver.activity;

import android.app.Application;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * The application: holds the map engine that the map screens share.
 */
public class EasyApplication extends Application {

	private static EasyApplication mInstance = null;
	public BMapManager mBMapManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the map engine starts; getInstance returns null until this line has run.
		mInstance = this;
		// 初始化地图引擎, so the map screens find it ready
		mBMapManager = new BMapManager(this);
		mBMapManager.init(new MyGeneralListener());
	}

	public static EasyApplication getInstance() {
		return mInstance;
	}

	/** Logs the map engine's network and permission errors. */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			Log.d("EasyApplication", "地图网络错误: " + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d("EasyApplication", "地图授权错误: " + iError);
		}
	}
}
