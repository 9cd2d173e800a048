/*
 * Shows orders from maps in item_myorder rows, filling store name, price, order time and store
 * image the same way for every row. The paid or unpaid label comes from payType, which is fixed
 * for the whole adapter instead of being read from each record. Rows are recycled through a
 * ViewHolder stored as the tag, and every field is reset on each bind so reused rows carry nothing
 * over.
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
 * 我的订单：店铺图片、店名、金额、下单时间和支付状态
 */
public class MyOrderAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;
	/** 1：未支付列表 2：已支付列表 */
	private int payType;
	private DisplayImageOptions options;

	public MyOrderAdapter(Context context, List<Map<String, String>> list, int payType) {
		this.context = context;
		this.list = list;
		// Set once here; every row shows the same state label.
		this.payType = payType;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// New rows only; recycled ones reuse the holder from the tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_myorder, parent, false);
			holder = new ViewHolder();
			holder.storelog_img = (ImageView) convertView.findViewById(R.id.storelog_img);
			holder.storename_tv = (TextView) convertView.findViewById(R.id.storename_tv);
			holder.orderprice_tv = (TextView) convertView.findViewById(R.id.orderprice_tv);
			holder.ordertime_tv = (TextView) convertView.findViewById(R.id.ordertime_tv);
			holder.orderstate_tv = (TextView) convertView.findViewById(R.id.orderstate_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		// An empty storename falls back to "暂无名称"; an empty price below prints "￥0".
		holder.storename_tv.setText(TextUtils.isEmpty(map.get("storename")) ? "暂无名称" : map.get("storename"));
		holder.orderprice_tv.setText("￥" + (TextUtils.isEmpty(map.get("price")) ? "0" : map.get("price")));
		holder.ordertime_tv.setText(TimeFormat.format(map.get("created_at")));
		// Any payType other than 1, such as 2 or 0, reads "已支付".
		holder.orderstate_tv.setText(payType == 1 ? "未支付" : "已支付");
		String storelog = map.get("storelog");
		// Both branches set the image so a recycled row never shows another order's store.
		if (!TextUtils.isEmpty(storelog)) {
			ImageLoader.getInstance().displayImage(storelog, holder.storelog_img, options);
		} else {
			holder.storelog_img.setImageResource(R.drawable.load_fail_default);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView storelog_img;
		TextView storename_tv;
		TextView orderprice_tv;
		TextView ordertime_tv;
		TextView orderstate_tv;
	}
}
