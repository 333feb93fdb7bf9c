/*
 * Measures the distance driven for an order from GPS fixes and reports it by broadcast, keeping a
 * database trail and a per-order JSON file. onStartCommand either starts tracking or, for
 * wait-time starts, takes over a passed total and echoes it on "location_receiver". Starting
 * tracking restores the saved total, seeds lastLocation from the intent coordinates, and launches
 * the one-second timer and the location client. While not paused, the listener adds the metres
 * between successive GPS fixes to totaldistance. The timer task stores and broadcasts the position
 * when its latitude changes. onDestroy adds the gap from lastLocation to the last known fix,
 * broadcasts the final total on "locationreceiver", stores a row and releases the timer and
 * client.
 */
package com.selrerex.daijia.driver.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.selrerex.daijia.driver.entity.FinishOrderDistanceEntity;
import com.selrerex.daijia.driver.sqlite.FinishOrderDistanceDBService;
import com.google.gson.Gson;
import com.infinite.network.sender.ValidateUtil;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FinishOrderLocationService extends Service {

	public LocationClient mLocationClient = null;
	private double distance = 0;
	/**
	 * Running total in metres.
	 */
	private double totaldistance = 0;
	private double tempTotaldistance = 0;
	/**
	 * Fix the next segment is measured from. While null, the next GPS fix only seeds it and adds
	 * no distance.
	 */
	private BDLocation lastLocation;
	private BDLocation currentLocation;
	private MyLocationListenner listener = new MyLocationListenner();
	private String orderNumber;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Position last stored, used to skip ticks where the latitude has not changed.
	 */
	private BDLocation tempLocation;
	private FinishOrderDistanceDBService dbService;
	private boolean isPause = false;
	
	/**
	 * Runs once per service instance. The client reports every 2000 ms while the timer ticks every
	 * 1000 ms, so many ticks see an unchanged fix.
	 */
	private void initTimer() {
		if (timer == null && timerTask == null) {
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					sentBroadcast();
				}
			};
			timer.schedule(timerTask, 1000, 1000);
			mLocationClient = new LocationClient(this);
			mLocationClient.registerLocationListener(listener);
			mLocationClient.setLocOption(setLocationOption());
			mLocationClient.start();
			mLocationClient.requestLocation();
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int onStartCommand = 0;
		if (null == intent) {
			onStartCommand = super.onStartCommand(intent, flags, startId);
		} else {
			orderNumber = intent.getStringExtra("orderNumber");
			boolean isWaitTime = intent.getBooleanExtra("isWaitTime", false);
			if (!isWaitTime) {
				initTimer();
				dbService = new FinishOrderDistanceDBService(this);
				FinishOrderDistanceEntity distanceEntity = null;
				// Any lookup or number-format error resets the total to zero.
				try {
					distanceEntity = dbService
							.getOrderDistanceByOrderNumber(orderNumber);
					if (null != distanceEntity) {
						if (!ValidateUtil.isNull(distanceEntity.getDistance())) {
							totaldistance = Double.parseDouble(distanceEntity
									.getDistance());
						}
					}
				} catch (Exception e) {
					totaldistance = 0;
				}
				
				if(totaldistance > 0) {
					totaldistance +=  0;
					tempTotaldistance = totaldistance;
				}
				
				
				
				double latitude = intent.getDoubleExtra("latitude", 0);
				double longitude = intent.getDoubleExtra("longitude", 0);
				
				// Only positive coordinates count as a seed; otherwise the first GPS fix starts
				// the trail.
				if(latitude > 0 && longitude > 0) {
					lastLocation = new BDLocation();
					lastLocation.setLatitude(latitude);
					lastLocation.setLongitude(longitude);
				} else {
					lastLocation = null;
				}
				
				isPause = intent.getBooleanExtra("isPause", false);
				// Paused starts drop the seed, and the listener will not accumulate until a later
				// start clears isPause.
				if(isPause) {
					lastLocation = null;
				}
			} else {// 等待时间
				// Wait-time starts open no timer, client or table; the passed total replaces the
				// current one.
				double latitude = intent.getDoubleExtra("latitude", 0);
				double longitude = intent.getDoubleExtra("longitude", 0);
				
				totaldistance = intent.getDoubleExtra("totaldistance", 0);
				
				if(latitude > 0 && longitude > 0) {
					lastLocation = new BDLocation();
					lastLocation.setLatitude(latitude);
					lastLocation.setLongitude(longitude);
				} else {
					lastLocation = null;
				}
				

				Intent bintent = new Intent("location_receiver");
				bintent.putExtra("totaldistance", totaldistance);
				sendBroadcast(bintent);
			}
			
			onStartCommand = super.onStartCommand(intent, flags, startId);
		}
		
		return onStartCommand;
	}

	@Override
	public void onDestroy() {
		// Only started for the wait time: no location client and no table were opened.
		currentLocation = mLocationClient == null ? null : mLocationClient.getLastKnownLocation();
		Intent intent = new Intent("locationreceiver");

		// Both ends must be GPS fixes. Example: a total of 2500 and a last gap of 100 m broadcast
		// 2600.
		if (isGPS(lastLocation) && isGPS(currentLocation)) {
			double distance = distanceTo(currentLocation, lastLocation);
			double lastDistance = totaldistance + distance;
			intent.putExtra("totaldistance", lastDistance);
		} else {

			intent.putExtra("totaldistance", totaldistance);
		}

		if (null != currentLocation) {
			intent.putExtra("lon", currentLocation.getLongitude());
			intent.putExtra("lat", currentLocation.getLatitude());
		}
		// The stored row carries totaldistance without that final gap.
		if (dbService != null) dbService.insert(createFinishOrderDistanceEntity(currentLocation));
		sendBroadcast(intent);
		release();
		super.onDestroy();
	}

	private void release() {
		// Exceptions are swallowed so onDestroy still reaches super.
		try {
			if (null != timer)
				timer.cancel();
			if (null != mLocationClient) {
				mLocationClient.unRegisterLocationListener(listener);
				if (mLocationClient.isStarted()) {
					mLocationClient.stop();
				}
			}
		} catch (Exception e) {

		}
	}

	private void sentBroadcast() {
		Intent intent = new Intent("location_receiver");
		// Runs on the timer thread. A row is only stored once the client has a last known position
		// that gives lat and lon.
		BDLocation currentLocation = mLocationClient.getLastKnownLocation();
		if(null != currentLocation){
			intent.putExtra("lon", currentLocation.getLongitude());
			intent.putExtra("lat", currentLocation.getLatitude());
		}
		intent.putExtra("totaldistance", totaldistance);
		FinishOrderDistanceEntity entity = createFinishOrderDistanceEntity(currentLocation);
		if(!ValidateUtil.isNull(entity.getLat()) 
				&& !ValidateUtil.isNull(entity.getLon())
				&& !ValidateUtil.isNull(entity.getOrderNumber())) {
			if (null == tempLocation) {
				dbService.insert(entity);
				saveToDevice(entity);
				sendBroadcast(intent);
				tempLocation = currentLocation;
			} else {
				// only store and broadcast when the latitude has changed
				if (!(currentLocation.getLatitude() == tempLocation.getLatitude())) {
					// A move that changes only the longitude is not recorded.
					dbService.insert(entity);
					saveToDevice(entity);
					sendBroadcast(intent);
					tempLocation = currentLocation;
				}
			}
		}
		
	}

	private FinishOrderDistanceEntity createFinishOrderDistanceEntity(BDLocation currentLocation) {
		FinishOrderDistanceEntity entity = new FinishOrderDistanceEntity();
		entity.setOrderNumber(orderNumber);
		entity.setCreateTime(System.currentTimeMillis() + "");
		// The distance is stored as the double's string form; lat and lon are set only when a
		// location is given.
		entity.setDistance(totaldistance + "");
		if (null != currentLocation) {
			entity.setLat(currentLocation.getLatitude() + "");
			entity.setLon(currentLocation.getLongitude() + "");
		}
		return entity;
	}

	private void saveToDevice(FinishOrderDistanceEntity entity) {

		FileOutputStream out;
		try {
			// Overwrites the file each time with the whole trail read back from the database.
			out = openFileOutput("file_distance_" + orderNumber, MODE_PRIVATE);
			out.write(fileContent(entity).getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
		}
	}

	private String fileContent(FinishOrderDistanceEntity ce) {
		// Serializes every row stored for the order as a JSON array; the entity passed in is not
		// read.
		List<FinishOrderDistanceEntity> list = dbService
				.getAllByOrderNumber(orderNumber);
		Gson json = new Gson();
		return json.toJson(list);
	}

	private LocationClientOption setLocationOption() {
		// High-accuracy mode with GPS on and GPS first, "bd09ll" coordinates, a 2000 ms scan span
		// and the cache disabled.
		LocationClientOption option = new LocationClientOption();
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setPoiExtraInfo(true);
		option.setCoorType("bd09ll");
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setScanSpan(2000);
		option.setPriority(LocationClientOption.GpsFirst);
		option.disableCache(true);
		return option;
	}

	/**
	 * Non-GPS fixes are ignored completely. While paused, currentLocation still updates but
	 * lastLocation and the total do not.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (isGPS(location)) {
				Double lat = location.getLatitude();
				if (ValidateUtil.isNull(lat) || lat.equals("4.9E-324")) {
					return;
				}
				currentLocation = location;
				if (!isPause) {
					if (null != lastLocation) {
						// Example: fixes 30 m apart take the total from 1200 to 1230, and
						// tempTotaldistance keeps 1200.
						distance = distanceTo(location, lastLocation);
						tempTotaldistance = totaldistance;
						totaldistance = totaldistance + distance;
					}
					lastLocation = location;
				}

			}

		}

		@Override
		public void onReceivePoi(BDLocation arg0) {

		}
	}
	
	private boolean isGPS(BDLocation location) {
		// Only a non-null fix of type TypeGpsLocation counts; network fixes return false.
		if (null == location) {
			return false;
		}
		return location.getLocType() == BDLocation.TypeGpsLocation;
	}

	private GeoPoint convertPoint(BDLocation l) {
		// Degrees scaled to integer microdegrees, truncating anything below 1e-6; 39.915 becomes
		// 39915000.
		return new GeoPoint((int) (l.getLatitude() * 1e6),
				(int) (l.getLongitude() * 1e6));
	}

	private double distanceTo(BDLocation curr, BDLocation last) {
		// 获取两点间距离(单位：米)
		GeoPoint currentGp = convertPoint(curr);
		GeoPoint lastGp = convertPoint(last);
		double tempDistance = DistanceUtil.getDistance(currentGp, lastGp);
		// A result of -1 is treated as zero, so a failed measurement adds nothing to the total.
		if (tempDistance == -1) {
			tempDistance = 0;
		}
		return tempDistance;
	}
}
