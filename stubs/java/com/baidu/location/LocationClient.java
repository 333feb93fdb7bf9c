/*
 * Plain stand-in for the Baidu location SDK (a device), written from the app's callers.
 * Fixes come from Android's own LocationManager (last known location of the GPS provider,
 * locType 61, or the network provider, locType 161) read through the application context,
 * and reach the registered listeners on the main thread. Without a fix the listeners get the
 * SDK's no-fix values (locType 62, latitude and longitude 4.9E-324) a second later, so a
 * caller that asks again does not spin.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final long NO_FIX_DELAY = 1000;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	/** Read from other threads (FinishOrderLocationService's timer). */
	private volatile BDLocation lastKnownLocation;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			deliver(locate());
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	/** With a scan span of 1000 ms or more, fixes follow at that interval from now on. */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		if (option.scanSpan >= 1000) {
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	public boolean isStarted() {
		return started;
	}

	/** Leads to one onReceiveLocation; returns 1 and does nothing when not started. */
	public int requestLocation() {
		// Only 0 or 1 come back here; the SDK also answers with other codes, such as 2 when no
		// listener is registered.
		if (!started) {
			return 1;
		}
		final BDLocation location = locate();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				deliver(location);
			}
		}, location.getLocType() == BDLocation.TypeCriteriaException ? NO_FIX_DELAY : 0);
		return 0;
	}

	/** The last real fix delivered, or null before the first one. */
	public BDLocation getLastKnownLocation() {
		return lastKnownLocation;
	}

	/**
	 * Reads only each provider's last known fix and never asks Android for a fresh one, unlike the
	 * SDK, which works out a new position itself. The coordinates stay as Android gives them
	 * (WGS84), with no conversion to the SDK's coordinate types.
	 */
	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = option.priority == LocationClientOption.NetWorkFirst
				? new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }
				: new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			boolean gps = LocationManager.GPS_PROVIDER.equals(provider);
			if (manager == null || (gps && !option.openGps)) {
				continue;
			}
			Location fix;
			try {
				fix = manager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				fix = null;
			}
			if (fix != null) {
				return new BDLocation(gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation,
						fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(), fix.getBearing());
			}
		}
		return new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE, 0, 0);
	}

	private void deliver(BDLocation location) {
		if (location.getLocType() != BDLocation.TypeCriteriaException) {
			lastKnownLocation = location;
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
