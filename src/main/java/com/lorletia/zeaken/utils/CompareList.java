/*
 * Comparator that sorts ShopBean lists by sales, rating or distance, picked by the type given at
 * construction; any type other than 1 or 2 sorts by distance.
 */
package com.lorletia.zeaken.utils;

import android.text.TextUtils;

import com.lorletia.zeaken.bean.ShopBean;

import java.util.Comparator;

/**
 * 店铺排序：1 销量最佳(销量从高到低)，2 好评如潮(评分从高到低，没有评分的在后)，
 * 3 距离最近(距离从近到远，没有距离的在后)
 */
public class CompareList implements Comparator<ShopBean> {
	private int type;

	public CompareList(int type) {
		this.type = type;
	}

	@Override
	public int compare(ShopBean lhs, ShopBean rhs) {
		switch (type) {
		case 1:
			return rhs.getSales() - lhs.getSales();
		case 2:
			// A missing rating counts as -1, below any rating of 0 or more; e.g. ratings 4.5,
			// null, 3.0 sort as 4.5, 3.0, null.
			return Double.compare(rhs.getRate() == null ? -1 : rhs.getRate(),
					lhs.getRate() == null ? -1 : lhs.getRate());
		default:
			return Double.compare(distance(lhs), distance(rhs));
		}
	}

	private double distance(ShopBean shop) {
		String d = shop.getDistance();
		// An empty distance counts as Double.MAX_VALUE so it sorts last; any other text must parse
		// as a number.
		return TextUtils.isEmpty(d) ? Double.MAX_VALUE : Double.parseDouble(d);
	}
}
