/*
 * Lists members from maps keyed username, created_at and avatar, using item_member rows recycled
 * through a ViewHolder stored as the tag. The join time is passed through TimeFormat.format and
 * prefixed with "加入时间：". Avatar paths get a fixed host prefix before the shared ImageLoader
 * fetches them, and a missing path shows the default drawable.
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
 * 会员列表：头像、用户名、加入时间
 */
public class MemberAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;
	private DisplayImageOptions options;

	public MemberAdapter(Context context, List<Map<String, String>> list) {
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
			// Inflate and look up the children only when no row is offered for reuse.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);
			holder = new ViewHolder();
			holder.avatar_img = (ImageView) convertView.findViewById(R.id.avatar_img);
			holder.username_tv = (TextView) convertView.findViewById(R.id.username_tv);
			holder.createdat_tv = (TextView) convertView.findViewById(R.id.createdat_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		// No fallback here, so a missing username leaves the text empty.
		holder.username_tv.setText(map.get("username"));
		holder.createdat_tv.setText("加入时间：" + TimeFormat.format(map.get("created_at")));
		String avatar = map.get("avatar");
		// Either branch sets the image, so a recycled row never keeps another member's avatar.
		if (!TextUtils.isEmpty(avatar)) {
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
	}
}
