/*
 * Plain stand-in for the Baidu map SDK (renderer), written from the app's callers.
 * Keeps the map's centre, zoom and last requested span; moves nothing on screen.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	GeoPoint center;
	float zoom = 12;
	int latSpanE6;
	int lonSpanE6;

	MapController() {
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	/**
	 * The centre changes at once and nothing is animated, unlike the SDK.
	 */
	public void animateTo(GeoPoint point) {
		center = point;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		this.latSpanE6 = latSpanE6;
		this.lonSpanE6 = lonSpanE6;
	}

	public void enableClick(boolean enable) {
	}
}
