/*
 * Stores and reads JSON text by key in the application's private json_cache preferences, through
 * one lazily created shared instance.
 */
package com.lorletia.zeaken.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorletia.zeaken.xian.MyApplication;

/**
 * 按键缓存 json 文本
 */
public class JsonCacheUtil {
	private static JsonCacheUtil instance;

	public static JsonCacheUtil getInstance() {
		if (instance == null) {
			instance = new JsonCacheUtil();
		}
		return instance;
	}

	private SharedPreferences getSp() {
		return MyApplication.getMyApplication().getSharedPreferences("json_cache",
				Context.MODE_PRIVATE);
	}

	/**
	 * 没有缓存时返回 null
	 */
	public String getJson(String key) {
		return getSp().getString(key, null);
	}

	public void putJson(String key, String json) {
		// commit writes the value to disk before returning.
		getSp().edit().putString(key, json).commit();
	}
}
