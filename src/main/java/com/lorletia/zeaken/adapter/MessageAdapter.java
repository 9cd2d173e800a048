/*
 * Shows messages from maps keyed storename, info and storelogo in item_message rows. Rows are
 * recycled with a ViewHolder saved as the view tag, and each bind resets both texts and the image.
 * Unlike the member and consumption lists, storelogo is used as a complete URL with no host prefix
 * added.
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
 * 消息列表：店铺图片、店名、消息内容
 */
public class MessageAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;
	private DisplayImageOptions options;

	public MessageAdapter(Context context, List<Map<String, String>> list) {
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
		// Children are looked up only on inflate; recycled rows take the cached holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
			holder = new ViewHolder();
			holder.storelogo_img = (ImageView) convertView.findViewById(R.id.storelogo_img);
			holder.storename_tv = (TextView) convertView.findViewById(R.id.storename_tv);
			holder.info_tv = (TextView) convertView.findViewById(R.id.info_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		// Store name and info are shown as given, with no fallback for missing keys.
		holder.storename_tv.setText(map.get("storename"));
		holder.info_tv.setText(map.get("info"));
		String storelogo = map.get("storelogo");
		// Both branches set the logo, so a recycled row never shows the previous store's picture.
		if (!TextUtils.isEmpty(storelogo)) {
			ImageLoader.getInstance().displayImage(storelogo, holder.storelogo_img, options);
		} else {
			holder.storelogo_img.setImageResource(R.drawable.load_fail_default);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView storelogo_img;
		TextView storename_tv;
		TextView info_tv;
	}
}
