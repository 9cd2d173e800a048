/*
 * A food category with its id, its name and the list of dishes in it; toString prints the whole
 * list through FoodBean.toString.
 */
package com.lorletia.zeaken.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 菜品分类及其菜品
 */
public class FoodSortBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _id;
	private String name;
	private List<FoodBean> foodList;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<FoodBean> getFoodList() {
		return foodList;
	}

	public void setFoodList(List<FoodBean> foodList) {
		this.foodList = foodList;
	}

	@Override
	public String toString() {
		return "FoodSortBean [_id=" + _id + ", name=" + name + ", foodList="
				+ foodList + "]";
	}
}
