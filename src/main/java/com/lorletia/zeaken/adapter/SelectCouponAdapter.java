/*
 * Binds CouponBean objects to coupon rows from a layout the caller chooses, which must carry the
 * six coupon_ text ids plus coupon_storelogo_img. Rows are recycled with a ViewHolder in the tag.
 * Binding is text only: no image is loaded, and the remaining days are shown without any status
 * check.
 */
package com.lorletia.zeaken.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletia.zeaken.bean.CouponBean;
import com.lorletia.zeaken.xian.R;

import java.util.List;

/**
 * 付款时可选的优惠券：金额、使用条件、店铺、说明、有效期和剩余天数
 */
public class SelectCouponAdapter extends BaseAdapter {
	private Context context;
	private List<CouponBean> list;
	private int layoutId;

	public SelectCouponAdapter(Context context, List<CouponBean> list, int layoutId) {
		this.context = context;
		this.list = list;
		this.layoutId = layoutId;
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
			// The holder is built only for new rows; recycled rows reuse it.
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
			holder = new ViewHolder();
			holder.price_tv = (TextView) convertView.findViewById(R.id.coupon_price_tv);
			holder.total_tv = (TextView) convertView.findViewById(R.id.coupon_total_tv);
			holder.storename_tv = (TextView) convertView.findViewById(R.id.coupon_storename_tv);
			holder.info_tv = (TextView) convertView.findViewById(R.id.coupon_info_tv);
			holder.validity_tv = (TextView) convertView.findViewById(R.id.coupon_validity_tv);
			holder.state_tv = (TextView) convertView.findViewById(R.id.coupon_state_tv);
			// 优惠券里没有店铺图片
			convertView.findViewById(R.id.coupon_storelogo_img).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CouponBean coupon = list.get(position);
		// An empty price prints "￥0"; an empty total leaves the minimum-spend line blank, while
		// "50" gives "满50元可用".
		holder.price_tv.setText("￥" + (TextUtils.isEmpty(coupon.getPrice()) ? "0" : coupon.getPrice()));
		holder.total_tv.setText(TextUtils.isEmpty(coupon.getTotal()) ? "" : "满" + coupon.getTotal() + "元可用");
		holder.storename_tv.setText(coupon.getStorename());
		holder.info_tv.setText(coupon.getInfo());
		// Both dates go through TimeFormat.format.
		holder.validity_tv.setText("有效期：" + TimeFormat.format(coupon.getStarttime()) + " 至 " + TimeFormat.format(coupon.getEndtime()));
		// numday "7" gives "剩余7天"; a missing numday leaves the line blank.
		holder.state_tv.setText(TextUtils.isEmpty(coupon.getNumday()) ? "" : "剩余" + coupon.getNumday() + "天");
		return convertView;
	}

	private static class ViewHolder {
		TextView price_tv;
		TextView total_tv;
		TextView storename_tv;
		TextView info_tv;
		TextView validity_tv;
		TextView state_tv;
	}
}
