/*
 * Plain stand-in for the Baidu map SDK (renderer), written from the app's callers.
 * Keeps the position it is given; draws nothing.
 */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	/** The data last passed to setData. */
	public LocationData getMyLocation() {
		return data;
	}

	public void enableCompass() {
	}
}
