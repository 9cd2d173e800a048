/*
 * Renders one row per map in the list, reading the string values under avatar, username,
 * created_at, consumeprice and rebate. getView inflates item_consumption only when no recycled row
 * is offered, caches its child views in a ViewHolder kept as the row's tag, and refills every
 * field on each call. Avatar paths get a fixed host prefix and are loaded by the shared
 * ImageLoader with options built once in the constructor. The list is kept by reference, so later
 * edits to it show after notifyDataSetChanged.
 */
package com.lorletia.zeaken.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorletia.zeaken.utils.ImageLoaderUtils;
import com.lorletia.zeaken.xian.R;

import java.util.List;
import java.util.Map;

/**
 * 会员消费列表：头像、用户名、消费时间、消费金额和返利
 */
public class ConsumptionAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each map is one record; a missing key gives null from map.get.
	 */
	private List<Map<String, String>> list;
	private DisplayImageOptions options;

	public ConsumptionAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
		// Built once here and reused for every row's image request.
		options = ImageLoaderUtils.bulidOptions();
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
		// The position doubles as the id, so ids do not stay with a record when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so inflate and look up the children
		// once; otherwise reuse the holder saved in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_consumption, parent, false);
			holder = new ViewHolder();
			holder.avatar_img = (ImageView) convertView.findViewById(R.id.avatar_img);
			holder.username_tv = (TextView) convertView.findViewById(R.id.username_tv);
			holder.createdat_tv = (TextView) convertView.findViewById(R.id.createdat_tv);
			holder.consumeprice_tv = (TextView) convertView.findViewById(R.id.consumeprice_tv);
			holder.rebate_tv = (TextView) convertView.findViewById(R.id.rebate_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		holder.username_tv.setText(map.get("username"));
		holder.createdat_tv.setText(TimeFormat.format(map.get("created_at")));
		// Empty or missing amounts show as zero: consumeprice "" gives "消费：￥0", while "25.5" gives
		// "消费：￥25.5".
		holder.consumeprice_tv.setText("消费：￥" + (TextUtils.isEmpty(map.get("consumeprice")) ? "0" : map.get("consumeprice")));
		holder.rebate_tv.setText("返利：￥" + (TextUtils.isEmpty(map.get("rebate")) ? "0" : map.get("rebate")));
		String avatar = map.get("avatar");
		// Both branches set the image, so a recycled row never keeps the previous record's avatar.
		if (!TextUtils.isEmpty(avatar)) {
			// avatar is a path joined to the host prefix, so "/a.png" is fetched as that prefix
			// followed by "/a.png".
			ImageLoader.getInstance().displayImage("http://api.portal.example" + avatar, holder.avatar_img, options);
		} else {
			holder.avatar_img.setImageResource(R.drawable.load_fail_default);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView avatar_img;
		TextView username_tv;
		TextView createdat_tv;
		TextView consumeprice_tv;
		TextView rebate_tv;
	}
}
