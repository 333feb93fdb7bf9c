/*
 * Plain stand-in for the Baidu map SDK (renderer), written from the app's callers.
 * The answer to a transit search: its two nodes and one plan.
 */
package com.baidu.mapapi.search;

public class MKTransitRouteResult {

	private final MKPlanNode start;
	private final MKTransitRoutePlan plan;

	MKTransitRouteResult(MKPlanNode start, MKPlanNode end) {
		this.start = start;
		this.plan = new MKTransitRoutePlan(new MKRoute(start.pt, end.pt));
	}

	public MKPlanNode getStart() {
		return start;
	}

	/** The result's only plan is number 0. */
	public MKTransitRoutePlan getPlan(int index) {
		return index == 0 ? plan : null;
	}
}
