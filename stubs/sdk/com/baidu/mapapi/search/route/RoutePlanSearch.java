package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's RoutePlanSearch: with no route service here, a walking search
 * answers one way from the two points, as long as the great-circle distance between them, walked
 * at 1.2 m/s. The answer comes on the main looper, as the SDK's does.
 */
public class RoutePlanSearch {
	private static final double WALK_SPEED = 1.2;
	private OnGetRoutePlanResultListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		int distance = (int) DistanceUtil.getDistance(option.from.getLocation(), option.to.getLocation());
		List<WalkingRouteLine> lines = new ArrayList<WalkingRouteLine>();
		lines.add(new WalkingRouteLine(distance, (int) (distance / WALK_SPEED)));
		final WalkingRouteResult result = new WalkingRouteResult(lines);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetWalkingRouteResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
