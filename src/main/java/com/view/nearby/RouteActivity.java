/*
 * Shows how far a shop is on foot and how long the walk takes, starting from the position saved in
 * shared preferences. initialized builds the start point from preferences and the end point from
 * the launching intent, registers a listener and starts one walking search. The listener writes
 * either the distance and time or a sorry message into the text view found in initViews. onDestroy
 * releases the search.
 */
package com.view.nearby;

import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.lorletia.zeaken.base.CommonActivity;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.utils.StringUtils;
import com.lorletia.zeaken.xian.R;

/**
 * 查看路线：从当前位置步行到店铺的路线
 */
public class RouteActivity extends CommonActivity {
	private TextView route_info_tv;
	private RoutePlanSearch mSearch;

	@Override
	protected int getMainLayoutId() {
		return R.layout.nearby_route_activity;
	}

	@Override
	protected String getActivityTitle() {
		return "查看路线";
	}

	@Override
	protected void initViews() {
		route_info_tv = (TextView) findViewById(R.id.route_info_tv);
	}

	/**
	 * The preferences hold lat and lng as strings, so they are parsed with Double.valueOf; the
	 * given defaults apply when nothing was saved.
	 */
	@Override
	protected void initialized() {
		// 起点是保存的当前位置，终点是店铺
		LatLng start = new LatLng(Double.valueOf((String) SharedPreferencesUtils.getParam(
				getApplicationContext(), "lat", "39.929983")), Double.valueOf((String) SharedPreferencesUtils
				.getParam(getApplicationContext(), "lng", "116.395636")));
		// Missing extras give 0 for the shop's latitude or longitude.
		LatLng end = new LatLng(getIntent().getDoubleExtra("en_latitude", 0),
				getIntent().getDoubleExtra("en_longitude", 0));
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
				// A null or empty route list shows only the fixed sorry text, with no distance or
				// time.
				if (result.getRouteLines() == null || result.getRouteLines().size() == 0) {
					route_info_tv.setText("抱歉，未找到路线");
					return;
				}
				// Only the first route line is shown. Integer division by 60 drops the remainder,
				// so a duration of 359 shows as 5 minutes.
				WalkingRouteLine line = result.getRouteLines().get(0);
				route_info_tv.setText("全程约" + StringUtils.unitConverter(line.getDistance()) + "公里，步行约"
						+ (line.getDuration() / 60) + "分钟");
			}
		});
		mSearch.walkingSearch(new WalkingRoutePlanOption().from(PlanNode.withLocation(start))
				.to(PlanNode.withLocation(end)));
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onDestroy() {
		// Releases the search created in initialized.
		mSearch.destroy();
		super.onDestroy();
	}
}
