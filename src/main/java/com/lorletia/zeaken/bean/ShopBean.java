/*
 * Shop data shown in lists and detail screens; parseShop fills it from shop_id, shop_name and
 * similar keys. The nullable Double fields mark a missing rating or rebate, which the list shows
 * as placeholder text or as an empty rebate.
 */
package com.lorletia.zeaken.bean;

import java.io.Serializable;

/**
 * 店铺信息。代理店铺有 level，糯米店铺没有
 */
public class ShopBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _id;
	private String name;
	private String logo;
	private String level;
	private String address;
	private String phone;
	/**
	 * parseShop also uses the first topimgs entry as the logo.
	 */
	private String[] topimgs;
	/**
	 * categoryId holds several ids as an array, while category_Id holds the single subcat_id set
	 * by parseShop.
	 */
	private String[] categoryId;
	/** 糯米店铺的分类 */
	private String category_Id;
	/** 评分，没有评分时为空 */
	private Double rate;
	/** 返利比例，0.1 即 10%，没有时为空 */
	private Double rebate_point;
	/** 销量 */
	private int sales;
	/**
	 * Coordinates set by parseShop are NaN when the JSON has none, because optDouble returns NaN.
	 */
	private double latitude;
	private double longitude;
	/** 距离，单位公里 */
	private String distance;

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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String[] getTopimgs() {
		return topimgs;
	}

	public void setTopimgs(String[] topimgs) {
		this.topimgs = topimgs;
	}

	public String[] getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String[] categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategory_Id() {
		return category_Id;
	}

	public void setCategory_Id(String category_Id) {
		this.category_Id = category_Id;
	}

	public Double getRate() {
		return rate;
	}

	public void setRate(Double rate) {
		this.rate = rate;
	}

	public Double getRebate_point() {
		return rebate_point;
	}

	public void setRebate_point(Double rebate_point) {
		this.rebate_point = rebate_point;
	}

	public int getSales() {
		return sales;
	}

	public void setSales(int sales) {
		this.sales = sales;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
