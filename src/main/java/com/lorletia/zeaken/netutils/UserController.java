/*
 * Keeps the logged-in UserBean in SharedPreferencesUtil under "loginUser" through one shared
 * instance. getInstance refreshes the stored context on every call, saveUserInfo fills in missing
 * credentials from the config preferences before writing, and deleteUserInfo removes the entry.
 */
package com.lorletia.zeaken.netutils;

import android.content.Context;
import android.text.TextUtils;

import com.lorletia.zeaken.bean.UserBean;
import com.lorletia.zeaken.utils.SharedPreferencesUtil;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;

/**
 * 保存登录的用户，启动时用它自动登录
 */
public class UserController {
	private static final String LOGIN_USER = "loginUser";
	private static UserController instance;
	private Context context;

	public static UserController getInstance(Context context) {
		if (instance == null) {
			instance = new UserController();
		}
		// Keeping only the application context stops the singleton from holding on to the calling
		// activity; context must not be null.
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * 登录的用户，没有时为 null
	 */
	public UserBean getUserInfo() {
		return (UserBean) SharedPreferencesUtil.getObject(context, LOGIN_USER);
	}

	public void saveUserInfo(UserBean user) {
		// 登录接口返回的用户不带密码，账号和密码取登录界面刚保存的
		if (TextUtils.isEmpty(user.getPassword())) {
			// Both values come from SharedPreferencesUtils under "username" and "password" and are
			// empty strings if nothing was saved there.
			user.setUsername((String) SharedPreferencesUtils.getParam(context, "username", ""));
			user.setPassword((String) SharedPreferencesUtils.getParam(context, "password", ""));
		}
		SharedPreferencesUtil.saveObject(context, LOGIN_USER, user);
	}

	public void deleteUserInfo() {
		// Passing null makes saveObject remove the key, so getUserInfo returns null afterwards.
		SharedPreferencesUtil.saveObject(context, LOGIN_USER, null);
	}
}
