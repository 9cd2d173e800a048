/*
 * Carries an order between screens as one Serializable object: the shop, type, desk and totals,
 * plus the chosen foods both as a list and as a count per food.
 */
package com.lorletia.zeaken.base;

import com.lorletia.zeaken.bean.FoodBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 购物车/订单：在界面之间传递的订单信息
 */
public class ShoppingCart implements Serializable {
	private static final long serialVersionUID = 1L;

	private String orderId;
	private String shopId;
	private String shopName;
	/** 1:点餐 2:到店付 3:团购套餐 4:上门服务 */
	private String type;
	private String desk;
	private String totalNum;
	private String totalPrice;
	/**
	 * Serialization also requires the list and map implementations stored here to be serializable.
	 */
	private List<FoodBean> foods;
	/**
	 * The keys are FoodBean, whose equality uses only _id, so adding the same dish again maps to a
	 * single entry and its count.
	 */
	private Map<FoodBean, Integer> foodMap;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDesk() {
		return desk;
	}

	public void setDesk(String desk) {
		this.desk = desk;
	}

	public String getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public List<FoodBean> getFoods() {
		return foods;
	}

	public void setFoods(List<FoodBean> foods) {
		this.foods = foods;
	}

	public Map<FoodBean, Integer> getFoodMap() {
		return foodMap;
	}

	public void setFoodMap(Map<FoodBean, Integer> foodMap) {
		this.foodMap = foodMap;
	}
}
