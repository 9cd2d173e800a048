/*
 * Shows a plain list of strings in a pop-up, one row per string, using a row layout chosen by the
 * caller.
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

/**
 * 弹窗里的文字列表（排序方式、分类名、天数），每行一段文字
 */
public class StringListAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;
	private int layoutId;

	public StringListAdapter(Context context, List<String> list, int layoutId) {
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
		// As with the category pop-up adapter, the layout must hold a TextView with id
		// tv_pop_rank, so the same row layouts work with both adapters.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_pop_rank);
		tv.setText(list.get(position));
		return convertView;
	}
}
