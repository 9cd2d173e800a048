/*
 * A dish, with its price and sales kept as text. Equality and hash use only _id, so two beans for
 * the same dish match even when their other fields differ, which lets maps count them together.
 */
package com.lorletia.zeaken.bean;

import java.io.Serializable;

/**
 * 菜品。同一 _id 的菜品视为同一道菜，在购物车里合并计数
 */
public class FoodBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _id;
	private String title;
	private String price;
	private String sellTotal;
	private String desc;
	private String topImg;

	public String get_id() {
		return _id;
	}

	/**
	 * Changing _id while the bean is a map key changes its hash, and the entry can no longer be
	 * found.
	 */
	public void set_id(String _id) {
		this._id = _id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSellTotal() {
		return sellTotal;
	}

	public void setSellTotal(String sellTotal) {
		this.sellTotal = sellTotal;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTopImg() {
		return topImg;
	}

	public void setTopImg(String topImg) {
		this.topImg = topImg;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: a null _id hashes to 0 and is equal only to another null _id.
		return _id == null ? 0 : _id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof FoodBean))
			return false;
		FoodBean other = (FoodBean) obj;
		return _id == null ? other._id == null : _id.equals(other._id);
	}

	@Override
	public String toString() {
		return "FoodBean [_id=" + _id + ", title=" + title + ", price=" + price
				+ "]";
	}
}
