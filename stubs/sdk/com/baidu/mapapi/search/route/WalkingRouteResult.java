package com.baidu.mapapi.search.route;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's WalkingRouteResult: the ways found by a walking search.
 */
public class WalkingRouteResult {
	private List<WalkingRouteLine> routeLines;

	WalkingRouteResult(List<WalkingRouteLine> routeLines) {
		this.routeLines = routeLines;
	}

	public List<WalkingRouteLine> getRouteLines() {
		return routeLines;
	}
}
