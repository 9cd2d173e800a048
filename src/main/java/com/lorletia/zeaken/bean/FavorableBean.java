/*
 * One group-buy package of a shop, with its id, name, price, image and info all kept as text. It
 * is Serializable so it can be put into an Intent or Bundle.
 */
package com.lorletia.zeaken.bean;

import java.io.Serializable;

/**
 * 店铺的团购套餐
 */
public class FavorableBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _id;
	private String name;
	private String price;
	private String img;
	private String info;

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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
