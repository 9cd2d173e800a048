/*
 * Shows a travel itinerary with one row per day. Each row is filled from a map with the keys path,
 * description, dinning and accommodation, and its TextViews are cached in a ViewHolder held in the
 * row's tag.
 */
package com.lorletia.zeaken.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletia.zeaken.xian.R;

import java.util.List;
import java.util.Map;

/**
 * 旅游路线：每行一天，显示当天路线、介绍、餐饮和住宿
 */
public class TravelLineAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;

	public TravelLineAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_travelline, parent, false);
			holder = new ViewHolder();
			holder.day_tv = (TextView) convertView.findViewById(R.id.day_tv);
			holder.path_tv = (TextView) convertView.findViewById(R.id.path_tv);
			holder.description_tv = (TextView) convertView.findViewById(R.id.description_tv);
			holder.dinning_tv = (TextView) convertView.findViewById(R.id.dinning_tv);
			holder.accommodation_tv = (TextView) convertView.findViewById(R.id.accommodation_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		// The day label comes from the position, not from the map, so the list must be in day
		// order: position 0 reads 第1天.
		holder.day_tv.setText("第" + (position + 1) + "天");
		holder.path_tv.setText(map.get("path"));
		holder.description_tv.setText(map.get("description"));
		// Dining and lodging fall back to 暂无 when the key is missing or empty; path and
		// description have no such fallback.
		holder.dinning_tv.setText("餐饮：" + (TextUtils.isEmpty(map.get("dinning")) ? "暂无" : map.get("dinning")));
		holder.accommodation_tv.setText("住宿：" + (TextUtils.isEmpty(map.get("accommodation")) ? "暂无" : map.get("accommodation")));
		return convertView;
	}

	private static class ViewHolder {
		TextView day_tv;
		TextView path_tv;
		TextView description_tv;
		TextView dinning_tv;
		TextView accommodation_tv;
	}
}
