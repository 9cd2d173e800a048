/*
 * Turns a list of ShopBean into rows showing image, name, rating, sales, address, distance and
 * rebate. Each row keeps its views in a ViewHolder stored in its tag, so recycled rows skip the
 * view lookups. The image loader's display options are built once in the constructor and reused
 * for every row.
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
import com.lorletia.zeaken.bean.ShopBean;
import com.lorletia.zeaken.utils.ImageLoaderUtils;
import com.lorletia.zeaken.xian.R;

import java.math.BigDecimal;
import java.util.List;

/**
 * 店铺列表：图片、店名、评分、销量、地址、距离，代理店铺另显示返利比例
 */
public class SortedShopListAdapter extends BaseAdapter {
	private Context context;
	private List<ShopBean> list;
	private DisplayImageOptions options;

	public SortedShopListAdapter(Context context, List<ShopBean> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sorted_shop, parent, false);
			holder = new ViewHolder();
			holder.logo_img = (ImageView) convertView.findViewById(R.id.shop_logo_img);
			holder.name_tv = (TextView) convertView.findViewById(R.id.shop_name_tv);
			holder.rate_tv = (TextView) convertView.findViewById(R.id.shop_rate_tv);
			holder.sales_tv = (TextView) convertView.findViewById(R.id.shop_sales_tv);
			holder.address_tv = (TextView) convertView.findViewById(R.id.shop_address_tv);
			holder.distance_tv = (TextView) convertView.findViewById(R.id.shop_distance_tv);
			holder.rebate_tv = (TextView) convertView.findViewById(R.id.shop_rebate_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is written on each call, including the empty rebate and the fallback logo,
		// because a recycled row still shows the previous shop's values.
		ShopBean shop = list.get(position);
		holder.name_tv.setText(TextUtils.isEmpty(shop.getName()) ? "暂无名称" : shop.getName());
		holder.rate_tv.setText(shop.getRate() != null ? shop.getRate() + "分" : "暂无评分");
		holder.sales_tv.setText("已售" + shop.getSales());
		holder.address_tv.setText(TextUtils.isEmpty(shop.getAddress()) ? "暂无地址" : shop.getAddress());
		// Distance is already in kilometres, so 2.5 shows as 2.5km; an empty value shows nothing
		// rather than a bare km.
		holder.distance_tv.setText(TextUtils.isEmpty(shop.getDistance()) ? "" : shop.getDistance() + "km");
		// 返利只有代理店铺有，0.1 显示为 10%
		if (shop.getRebate_point() != null) {
			// Going through String.valueOf keeps the short decimal text, so 0.1 times 100 gives
			// 10.0, and stripTrailingZeros with toPlainString turns that into 10; likewise 0.125
			// gives 12.5.
			holder.rebate_tv.setText("返利" + new BigDecimal(String.valueOf(shop.getRebate_point())).multiply(new BigDecimal(100))
					.stripTrailingZeros().toPlainString() + "%");
		} else {
			holder.rebate_tv.setText("");
		}
		// Without a logo URL the default failure image is set directly, which also replaces any
		// image left over from the row's earlier use.
		if (!TextUtils.isEmpty(shop.getLogo())) {
			ImageLoader.getInstance().displayImage(shop.getLogo(), holder.logo_img, options);
		} else {
			holder.logo_img.setImageResource(R.drawable.load_fail_default);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView logo_img;
		TextView name_tv;
		TextView rate_tv;
		TextView sales_tv;
		TextView address_tv;
		TextView distance_tv;
		TextView rebate_tv;
	}
}
