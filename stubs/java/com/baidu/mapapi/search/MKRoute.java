/*
 * Plain stand-in for the Baidu map SDK (renderer), written from the app's callers.
 * One straight leg from a start point to an end point.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {

	private final GeoPoint start;
	private final GeoPoint end;

	MKRoute(GeoPoint start, GeoPoint end) {
		this.start = start;
		this.end = end;
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}
}
