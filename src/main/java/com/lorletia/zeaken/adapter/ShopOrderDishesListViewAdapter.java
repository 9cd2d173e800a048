/*
 * Lists the food categories by name, one row per FoodSortBean, and highlights the row whose
 * position equals selected. selected starts at 0, so the first category is highlighted before any
 * choice is made.
 */
package com.lorletia.zeaken.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletia.zeaken.bean.FoodSortBean;
import com.lorletia.zeaken.xian.R;

import java.util.List;

/**
 * 点餐页左侧的菜品分类列表，选中的分类用选中背景
 */
public class ShopOrderDishesListViewAdapter extends BaseAdapter {
	private List<FoodSortBean> list;
	private Context context;
	private int selected = 0;

	public ShopOrderDishesListViewAdapter(List<FoodSortBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Only stores the index; the highlight moves when the list is next redrawn, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelected(int position) {
		selected = position;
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
		if (convertView == null) {
			// Inflated only for new rows; the name is set again on every bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_foodsort_layout, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_foodSortName);
		tv.setText(list.get(position).getName());
		// Both branches set a background because a recycled row may still carry the other state.
		if (position == selected) {
			convertView.setBackgroundResource(R.drawable.selector_choose_eara_ite);
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.whitesmoke));
		}
		return convertView;
	}
}
