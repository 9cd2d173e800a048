/*
 * Lists the dishes of one order from maps keyed name, count, totalprice and foodlog, each in an
 * item_orderdetail row. Rows are recycled through a ViewHolder kept in the tag. Text fields fall
 * back to a placeholder or zero when empty, and the dish image is loaded by URL or replaced by the
 * default drawable.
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
 * 订单详情里的菜品：图片、菜名、份数、小计
 */
public class OrderDetailAdapter extends BaseAdapter {
	private List<Map<String, String>> list;
	private Context context;
	private DisplayImageOptions options;

	/**
	 * The list comes first and the context second, the reverse of the other adapters here.
	 */
	public OrderDetailAdapter(List<Map<String, String>> list, Context context, String orderId) {
		this.list = list;
		this.context = context;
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
			// Only new rows are inflated and looked up.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_orderdetail, parent, false);
			holder = new ViewHolder();
			holder.foodlog_img = (ImageView) convertView.findViewById(R.id.foodlog_img);
			holder.foodname_tv = (TextView) convertView.findViewById(R.id.foodname_tv);
			holder.foodcount_tv = (TextView) convertView.findViewById(R.id.foodcount_tv);
			holder.foodprice_tv = (TextView) convertView.findViewById(R.id.foodprice_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		holder.foodname_tv.setText(TextUtils.isEmpty(map.get("name")) ? "暂无名称" : map.get("name"));
		// The count shows as "x" plus the number, so "2" gives "x2" and a missing count gives
		// "x0".
		holder.foodcount_tv.setText("x" + (TextUtils.isEmpty(map.get("count")) ? "0" : map.get("count")));
		// totalprice is printed as given; nothing here multiplies it by the count.
		holder.foodprice_tv.setText("￥" + (TextUtils.isEmpty(map.get("totalprice")) ? "0" : map.get("totalprice")));
		String foodlog = map.get("foodlog");
		// The image is always reset, either by loading or by the default drawable.
		if (!TextUtils.isEmpty(foodlog)) {
			ImageLoader.getInstance().displayImage(foodlog, holder.foodlog_img, options);
		} else {
			holder.foodlog_img.setImageResource(R.drawable.load_fail_default);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView foodlog_img;
		TextView foodname_tv;
		TextView foodcount_tv;
		TextView foodprice_tv;
	}
}
