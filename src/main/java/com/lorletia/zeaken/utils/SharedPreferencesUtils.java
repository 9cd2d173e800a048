/*
 * Reads and writes settings in the private "config" preferences, choosing the typed getter or
 * setter from the runtime type of the value or default. It also stores the login state under
 * "LoginTimes". Object data is left to SharedPreferencesUtil: the category list is kept there, and
 * the logged-in user is read through UserController.
 */
package com.lorletia.zeaken.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorletia.zeaken.bean.Categories;
import com.lorletia.zeaken.bean.UserBean;
import com.lorletia.zeaken.netutils.UserController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 轻量级存储：参数的类型由默认值决定
 */
public class SharedPreferencesUtils {
	private static final String FILE_NAME = "config";
	private static final String LOGIN_TIMES = "LoginTimes";
	private static final String CATEGORY_INFO = "categoryInfo";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存参数，支持 String、Integer、Boolean、Float、Long
	 */
	public static void setParam(Context context, String key, Object object) {
		SharedPreferences.Editor editor = getSp(context).edit();
		// Any type not listed, such as Double, is saved as text: 2.5 becomes "2.5" and null
		// becomes "null", and both must be read back with a String default.
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			editor.putString(key, String.valueOf(object));
		}
		editor.commit();
	}

	/**
	 * 读取参数，没有保存时返回默认值
	 */
	public static Object getParam(Context context, String key, Object defaultObject) {
		SharedPreferences sp = getSp(context);
		// The default decides which getter runs, so it must match the type used when saving;
		// reading a key with a getter of another type throws ClassCastException, and a null
		// default falls through to getString.
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		return sp.getString(key, (String) defaultObject);
	}

	/**
	 * 删除一个参数
	 */
	public static void clear(Context context, String key) {
		getSp(context).edit().remove(key).commit();
	}

	/**
	 * 登录状态：1 从未登录，2 已登录，3 已退出登录
	 */
	public static int getIsFirstLogin(Context context, String key) {
		// A missing key gives 1; saveIsFirstLogin writes under "LoginTimes", so callers pass that
		// key to read the same value.
		return getSp(context).getInt(key, 1);
	}

	public static void saveIsFirstLogin(Context context, int loginTimes) {
		getSp(context).edit().putInt(LOGIN_TIMES, loginTimes).commit();
	}

	/**
	 * 保存的分类，没有保存过时为 null
	 */
	@SuppressWarnings("unchecked")
	public static List<Categories> getCategoryInfo(Context context) {
		return (List<Categories>) SharedPreferencesUtil.getObject(context, CATEGORY_INFO);
	}

	public static void saveCategoryInfo(Context context, List<Categories> categories) {
		// Copied into an ArrayList, which is Serializable, because saveObject needs a serializable
		// object whatever List the caller passes; categories must not be null.
		SharedPreferencesUtil.saveObject(context, CATEGORY_INFO,
				new ArrayList<Categories>(categories));
	}

	/**
	 * 当前登录的用户
	 */
	public static UserBean getUserInfo(Context context) {
		// Delegates to UserController, so the user comes from the "loginUser" entry in
		// "object_cache", not from this file.
		return UserController.getInstance(context).getUserInfo();
	}

	/**
	 * 消息提醒设置：声音和震动，未保存时都为关
	 */
	public static Map<String, Boolean> getSettingInfo(Context context) {
		SharedPreferences sp = getSp(context);
		Map<String, Boolean> setting = new HashMap<String, Boolean>();
		setting.put("isMessageAudioON", sp.getBoolean("isMessageAudioON", false));
		setting.put("isMessageVibrationON", sp.getBoolean("isMessageVibrationON", false));
		return setting;
	}

	public static void saveSettingInfo(Context context, Map<String, Boolean> setting) {
		SharedPreferences.Editor editor = getSp(context).edit();
		// Every entry of the map is written, so keys besides the two read by getSettingInfo are
		// stored too; all go out in one commit.
		for (Map.Entry<String, Boolean> entry : setting.entrySet()) {
			editor.putBoolean(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}
}
