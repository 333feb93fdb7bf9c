/*
 * Plain stand-in for the Baidu map SDK (renderer), written from the app's callers.
 * A driving plan made of one route.
 */
package com.baidu.mapapi.search;

public class MKRoutePlan {

	private final MKRoute route;

	MKRoutePlan(MKRoute route) {
		this.route = route;
	}

	/** The plan's only route is number 0. */
	public MKRoute getRoute(int index) {
		return index == 0 ? route : null;
	}
}
