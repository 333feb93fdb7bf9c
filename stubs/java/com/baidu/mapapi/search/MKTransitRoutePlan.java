/*
 * Plain stand-in for the Baidu map SDK (renderer), written from the app's callers.
 * A transit plan made of one straight leg.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKTransitRoutePlan {

	private final MKRoute leg;

	MKTransitRoutePlan(MKRoute leg) {
		this.leg = leg;
	}

	public GeoPoint getStart() {
		return leg.getStart();
	}

	public GeoPoint getEnd() {
		return leg.getEnd();
	}
}
