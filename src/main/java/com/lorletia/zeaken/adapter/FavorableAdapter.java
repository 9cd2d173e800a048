/*
 * Binds FavorableBean objects to rows inflated from a layout the caller chooses. That layout must
 * contain favorable_img, favorable_name_tv, favorable_info_tv and favorable_price_tv, because
 * getView finds the children by those ids. Rows are recycled through a ViewHolder kept in the
 * row's tag, and every field is reset on each bind. The image URL is used exactly as given and
 * loaded by the shared ImageLoader.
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
import com.lorletia.zeaken.bean.FavorableBean;
import com.lorletia.zeaken.utils.ImageLoaderUtils;
import com.lorletia.zeaken.xian.R;

import java.util.List;

/**
 * 店铺详情里的团购套餐：图片、套餐名、介绍、价格
 */
public class FavorableAdapter extends BaseAdapter {
	private Context context;
	private List<FavorableBean> list;
	/**
	 * Layout resource inflated for every new row, which lets the same binding serve different row
	 * designs that share the ids.
	 */
	private int layoutId;
	private DisplayImageOptions options;

	public FavorableAdapter(Context context, List<FavorableBean> list, int layoutId) {
		this.context = context;
		this.list = list;
		this.layoutId = layoutId;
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
		// Only new rows are inflated and have their children looked up; recycled rows reuse the
		// holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.favorable_img);
			holder.name_tv = (TextView) convertView.findViewById(R.id.favorable_name_tv);
			holder.info_tv = (TextView) convertView.findViewById(R.id.favorable_info_tv);
			holder.price_tv = (TextView) convertView.findViewById(R.id.favorable_price_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FavorableBean favorable = list.get(position);
		// An empty name falls back to "暂无名称"; info below is shown as is, with no fallback.
		holder.name_tv.setText(TextUtils.isEmpty(favorable.getName()) ? "暂无名称" : favorable.getName());
		holder.info_tv.setText(favorable.getInfo());
		// A missing price prints "￥0"; "38" prints "￥38".
		holder.price_tv.setText("￥" + (TextUtils.isEmpty(favorable.getPrice()) ? "0" : favorable.getPrice()));
		// The image is always replaced, either by the loaded URL or by the default drawable, so
		// recycled rows never show a stale picture.
		if (!TextUtils.isEmpty(favorable.getImg())) {
			ImageLoader.getInstance().displayImage(favorable.getImg(), holder.img, options);
		} else {
			holder.img.setImageResource(R.drawable.load_fail_default);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView img;
		TextView name_tv;
		TextView info_tv;
		TextView price_tv;
	}
}
