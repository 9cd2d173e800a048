/*
 * Lists a week of weather, one row per day, each filled from a map keyed week, date, type,
 * hightemp and lowtemp. The row's TextViews are cached in a ViewHolder held in its tag.
 */
package com.lorletia.zeaken.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletia.zeaken.xian.R;

import java.util.List;
import java.util.Map;

/**
 * 一周天气：星期、日期、天气和最高/最低温度
 */
public class WeekweatherAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;

	public WeekweatherAdapter(Context context, List<Map<String, String>> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_weekweather, parent, false);
			holder = new ViewHolder();
			holder.week_tv = (TextView) convertView.findViewById(R.id.week_tv);
			holder.weatherdate_tv = (TextView) convertView.findViewById(R.id.weatherdate_tv);
			holder.weathertype_tv = (TextView) convertView.findViewById(R.id.weathertype_tv);
			holder.weathertemp_tv = (TextView) convertView.findViewById(R.id.weathertemp_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Values are shown exactly as given; the list order is the display order and no day label
		// is derived from the position.
		Map<String, String> map = list.get(position);
		holder.week_tv.setText(map.get("week"));
		holder.weatherdate_tv.setText(map.get("date"));
		holder.weathertype_tv.setText(map.get("type"));
		// High and low are joined by string concatenation, so 30 and 20 show as 30/20, and a
		// missing key shows as the text null.
		holder.weathertemp_tv.setText(map.get("hightemp") + "/" + map.get("lowtemp"));
		return convertView;
	}

	private static class ViewHolder {
		TextView week_tv;
		TextView weatherdate_tv;
		TextView weathertype_tv;
		TextView weathertemp_tv;
	}
}
