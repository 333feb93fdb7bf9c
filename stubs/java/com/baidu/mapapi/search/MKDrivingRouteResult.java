/*
 * Plain stand-in for the Baidu map SDK (renderer), written from the app's callers.
 * The answer to a driving search: its two nodes and one plan.
 */
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {

	private final MKPlanNode start;
	private final MKRoutePlan plan;

	MKDrivingRouteResult(MKPlanNode start, MKPlanNode end) {
		this.start = start;
		this.plan = new MKRoutePlan(new MKRoute(start.pt, end.pt));
	}

	public MKPlanNode getStart() {
		return start;
	}

	/** The result's only plan is number 0. */
	public MKRoutePlan getPlan(int index) {
		return index == 0 ? plan : null;
	}
}
