/*
 * Plain stand-in for the Baidu map SDK (renderer), written from the app's callers.
 * Keeps the driving route it shows and reports the span of its two ends; draws nothing.
 */
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay {

	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	public int getLatSpanE6() {
		return route == null ? 0 : Math.abs(route.getEnd().getLatitudeE6() - route.getStart().getLatitudeE6());
	}

	public int getLonSpanE6() {
		return route == null ? 0 : Math.abs(route.getEnd().getLongitudeE6() - route.getStart().getLongitudeE6());
	}
}
