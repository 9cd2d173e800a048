/*
 * Drives the order page's expandable dish list: groups are FoodSortBean categories and children
 * are each category's FoodBean dishes. The cart is a commons-collections Bag passed in by the
 * caller and used directly, where a dish's count is how many portions are ordered. Tapping add or
 * subtract in a child row edits the Bag and calls cartChanged, which updates the badge, passes the
 * new total price and portion count to the ConcreteSubject, and redraws the list so counts and
 * minus buttons follow the Bag. getTotalPrice reads the same Bag, so its totals always match what
 * the rows show.
 */
package com.lorletia.zeaken.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorletia.zeaken.base.ConcreteSubject;
import com.lorletia.zeaken.bean.FoodBean;
import com.lorletia.zeaken.bean.FoodSortBean;
import com.lorletia.zeaken.utils.ImageLoaderUtils;
import com.lorletia.zeaken.widget.BadgeView;
import com.lorletia.zeaken.xian.R;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections.Bag;

/**
 * 点餐页右侧按分类分组的菜品列表。加减菜品改动购物车，更新购物车角标，并把总价和总数通知给观察者
 */
public class ShopOrderDishesExpandListViewAdapter extends BaseExpandableListAdapter {
	/**
	 * Each entry's getFoodList supplies that group's children, indexed by childPosition.
	 */
	private List<FoodSortBean> list;
	private Context context;
	/**
	 * Cart icon that bounces on every add.
	 */
	private ImageView shopCart;
	/**
	 * Shows the total number of portions; hidden when the cart is empty.
	 */
	private BadgeView buyNumView;
	/** 购物车，同一道菜放几份就计几次 */
	private Bag foodList;
	/**
	 * Receives the total price and portion count after every cart change.
	 */
	private ConcreteSubject subject;
	private DisplayImageOptions options;

	public ShopOrderDishesExpandListViewAdapter(List<FoodSortBean> list, Context context, ImageView shopCart,
			BadgeView buyNumView, Bag foodList, ConcreteSubject subject) {
		this.list = list;
		this.context = context;
		this.shopCart = shopCart;
		this.buyNumView = buyNumView;
		this.foodList = foodList;
		this.subject = subject;
		options = ImageLoaderUtils.bulidOptions();
	}

	/**
	 * 购物车里菜品的总价，保留两位小数；没有价格的菜不计
	 */
	public BigDecimal getTotalPrice() {
		// Sums price times portion count over the distinct dishes: a "12.5" dish taken twice and a
		// "3" dish taken once give 25.0 + 3 = 28.0, returned as 28.00. An empty cart returns 0.00.
		// A price string that is not a decimal number makes the BigDecimal constructor throw.
		BigDecimal total = new BigDecimal(0);
		// uniqueSet visits each dish once, and getCount supplies how many portions of it are in
		// the cart.
		for (Object o : foodList.uniqueSet()) {
			FoodBean food = (FoodBean) o;
			if (!TextUtils.isEmpty(food.getPrice())) {
				total = total.add(new BigDecimal(food.getPrice()).multiply(new BigDecimal(foodList.getCount(food))));
			}
		}
		// HALF_UP rounding, so 10.005 becomes 10.01.
		return total.setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getFoodList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getFoodList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups; with hasStableIds false the list does not rely on them.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The group header uses the same row layout as the category list and shows only the
			// category name.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_foodsort_layout, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_foodSortName);
		tv.setText(list.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_food, parent, false);
			holder = new ViewHolder();
			holder.food_img = (ImageView) convertView.findViewById(R.id.food_img);
			holder.name_tv = (TextView) convertView.findViewById(R.id.food_name_tv);
			holder.sell_tv = (TextView) convertView.findViewById(R.id.food_sell_tv);
			holder.price_tv = (TextView) convertView.findViewById(R.id.food_price_tv);
			holder.subtract_tv = (TextView) convertView.findViewById(R.id.food_subtract_tv);
			holder.count_tv = (TextView) convertView.findViewById(R.id.food_count_tv);
			holder.add_tv = (TextView) convertView.findViewById(R.id.food_add_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners below can capture the dish this row shows.
		final FoodBean food = list.get(groupPosition).getFoodList().get(childPosition);
		holder.name_tv.setText(TextUtils.isEmpty(food.getTitle()) ? "暂无名称" : food.getTitle());
		holder.sell_tv.setText("已售" + (TextUtils.isEmpty(food.getSellTotal()) ? "0" : food.getSellTotal()));
		holder.price_tv.setText(TextUtils.isEmpty(food.getPrice()) ? "暂无价格" : "￥" + food.getPrice());
		if (!TextUtils.isEmpty(food.getTopImg())) {
			ImageLoader.getInstance().displayImage(food.getTopImg(), holder.food_img, options);
		} else {
			holder.food_img.setImageResource(R.drawable.load_fail_default);
		}
		// 没点的菜只显示加号
		int count = foodList.getCount(food);
		// Both branches set visibility because a recycled row may still show another dish's count.
		if (count > 0) {
			holder.subtract_tv.setVisibility(View.VISIBLE);
			holder.count_tv.setVisibility(View.VISIBLE);
			holder.count_tv.setText(count + "");
		} else {
			holder.subtract_tv.setVisibility(View.INVISIBLE);
			holder.count_tv.setVisibility(View.INVISIBLE);
		}
		// Listeners are replaced on every bind, so a recycled row acts on the dish it now shows
		// rather than its earlier one.
		holder.add_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds one portion of this dish to the cart.
				foodList.add(food);
				// 购物车图标跳一下
				ScaleAnimation bounce = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				// The icon scales to 1.2 about its centre over 150 ms, then reverses once, so it
				// is back to normal size after 300 ms.
				bounce.setDuration(150);
				bounce.setRepeatCount(1);
				bounce.setRepeatMode(Animation.REVERSE);
				shopCart.startAnimation(bounce);
				// Called after the Bag edit so the badge and totals include this portion.
				cartChanged();
			}
		});
		holder.subtract_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes one portion; the minus button is only visible while the count is above
				// 0.
				foodList.remove(food, 1);
				cartChanged();
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 购物车变了：角标显示总份数（空了就隐藏），通知总价和总数，刷新列表里的份数
	 */
	private void cartChanged() {
		// Bag.size counts every portion, so two of one dish plus one of another gives 3.
		int sum = foodList.size();
		if (sum > 0) {
			buyNumView.setText(sum + "");
			buyNumView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			buyNumView.show();
		} else {
			buyNumView.hide();
		}
		// The total is passed as a double, together with the portion count.
		subject.change(getTotalPrice().doubleValue(), sum);
		// Rebinds the rows so each count and minus button matches the Bag again.
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		ImageView food_img;
		TextView name_tv;
		TextView sell_tv;
		TextView price_tv;
		TextView subtract_tv;
		TextView count_tv;
		TextView add_tv;
	}
}
