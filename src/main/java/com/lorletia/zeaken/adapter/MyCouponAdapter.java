/*
 * Shows the user's coupons from maps, one item_mine_history_mycoupon row each. Price, minimum
 * spend and validity dates are built from string fields, and the state text depends on the status
 * value. The info line is hidden on every bind and the store logo is loaded by the shared
 * ImageLoader or replaced by the default drawable. Rows are recycled through a ViewHolder kept in
 * the tag.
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
 * 我的优惠券：金额、使用条件、店铺、有效期；status 为"1"的显示剩余天数，其余显示已失效
 */
public class MyCouponAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;
	private DisplayImageOptions options;

	public MyCouponAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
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
			// Only new rows are inflated; the seven child views are cached once in the holder.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_history_mycoupon, parent, false);
			holder = new ViewHolder();
			holder.price_tv = (TextView) convertView.findViewById(R.id.coupon_price_tv);
			holder.total_tv = (TextView) convertView.findViewById(R.id.coupon_total_tv);
			holder.storelogo_img = (ImageView) convertView.findViewById(R.id.coupon_storelogo_img);
			holder.storename_tv = (TextView) convertView.findViewById(R.id.coupon_storename_tv);
			holder.info_tv = (TextView) convertView.findViewById(R.id.coupon_info_tv);
			holder.validity_tv = (TextView) convertView.findViewById(R.id.coupon_validity_tv);
			holder.state_tv = (TextView) convertView.findViewById(R.id.coupon_state_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		// An empty price prints "￥0"; "10" prints "￥10".
		holder.price_tv.setText("￥" + (TextUtils.isEmpty(map.get("price")) ? "0" : map.get("price")));
		// The minimum-spend line is blank when total is missing; total "100" gives "满100元可用".
		holder.total_tv.setText(TextUtils.isEmpty(map.get("total")) ? "" : "满" + map.get("total") + "元可用");
		holder.storename_tv.setText(map.get("storename"));
		// This layout's info line is never shown for these rows.
		holder.info_tv.setVisibility(View.GONE);
		// Both dates go through TimeFormat.format and read "有效期：<start> 至 <end>".
		holder.validity_tv.setText("有效期：" + TimeFormat.format(map.get("starttime")) + " 至 " + TimeFormat.format(map.get("endtime")));
		// Only the exact string "1" counts as valid; null or any other value shows "已失效". With
		// status "1" and over_due "3" the text is "剩余3天", and with over_due missing it is blank.
		if ("1".equals(map.get("status"))) {
			holder.state_tv.setText(TextUtils.isEmpty(map.get("over_due")) ? "" : "剩余" + map.get("over_due") + "天");
		} else {
			holder.state_tv.setText("已失效");
		}
		String storelogo = map.get("storelogo");
		// The logo is always reset, so recycled rows don't keep another coupon's picture.
		if (!TextUtils.isEmpty(storelogo)) {
			ImageLoader.getInstance().displayImage(storelogo, holder.storelogo_img, options);
		} else {
			holder.storelogo_img.setImageResource(R.drawable.load_fail_default);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView price_tv;
		TextView total_tv;
		ImageView storelogo_img;
		TextView storename_tv;
		TextView info_tv;
		TextView validity_tv;
		TextView state_tv;
	}
}
