package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu map SDK's WalkingRouteLine: one walking way, its length in metres and
 * its time in seconds.
 */
public class WalkingRouteLine {
	private int distance;
	private int duration;

	WalkingRouteLine(int distance, int duration) {
		this.distance = distance;
		this.duration = duration;
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}
}
