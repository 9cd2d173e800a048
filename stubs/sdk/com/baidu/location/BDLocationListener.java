package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocationListener: receives the place that
 * LocationClient reports.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
