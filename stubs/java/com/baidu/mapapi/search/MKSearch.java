/*
 * Plain stand-in for the Baidu map SDK (renderer), written from the app's callers.
 * A route search answers, on the main thread, with one straight leg between its two nodes,
 * or with a null result and an error code when a node has no point.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

public class MKSearch {

	/** The SDK's "no result" code (MKEvent.ERROR_RESULT_NOT_FOUND). */
	private static final int ERROR_RESULT_NOT_FOUND = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/** Only one straight leg is ever offered, so the policy changes nothing. */
	public int setDrivingPolicy(int policy) {
		return 0;
	}

	/**
	 * The city names are ignored. A node given only by name gets error 100 here, while the SDK
	 * searches for the named place.
	 */
	public int drivingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (hasPoint(start) && hasPoint(end)) {
					listener.onGetDrivingRouteResult(new MKDrivingRouteResult(start, end), 0);
				} else {
					listener.onGetDrivingRouteResult(null, ERROR_RESULT_NOT_FOUND);
				}
			}
		});
		return 0;
	}

	public int transitSearch(String city, final MKPlanNode start, final MKPlanNode end) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (hasPoint(start) && hasPoint(end)) {
					listener.onGetTransitRouteResult(new MKTransitRouteResult(start, end), 0);
				} else {
					listener.onGetTransitRouteResult(null, ERROR_RESULT_NOT_FOUND);
				}
			}
		});
		return 0;
	}

	private static boolean hasPoint(MKPlanNode node) {
		return node != null && node.pt != null;
	}
}
