/*
 * Holds one user's profile and login fields as a Serializable bean, so it can be written to and
 * read back from SharedPreferencesUtil as Base64 text. getInstance reads the copy stored under
 * Base.USERBEAN through the application context and falls back to an empty bean, so callers never
 * get null. Every call deserializes a fresh copy, so changing the returned object has no effect on
 * the stored one until it is saved again.
 */
package com.lorletia.zeaken.bean;

import com.lorletia.zeaken.utils.Base;
import com.lorletia.zeaken.utils.SharedPreferencesUtil;
import com.lorletia.zeaken.xian.MyApplication;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserBean implements Serializable {
	/**
	 * A fixed version number lets a bean saved by an earlier build still deserialize while the
	 * field layout stays compatible; otherwise getObject fails and returns null.
	 */
	private static final long serialVersionUID = 1L;

	private String _id;
	private String username;
	private String password;
	private String nickname;
	private String avatar;
	private int age;
	private String sex;
	private String address;
	private String summary;
	private String coupon;

	/**
	 * 当前登录用户，即登录成功时缓存的用户信息；没有缓存时为空的用户
	 */
	public static UserBean getInstance() {
		UserBean user = (UserBean) SharedPreferencesUtil.getObject(
				MyApplication.getMyApplication(), Base.USERBEAN);
		// The empty bean has every string null and age 0, so callers must check a field such as
		// _id, not the bean itself, to tell whether a user is stored.
		return user != null ? user : new UserBean();
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getCoupon() {
		return coupon;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}
}
