/*
 * Stores values in the private "object_cache" preferences. saveObject serializes an object with
 * ObjectOutputStream and keeps it as Base64 text, and getObject reverses both steps; UserBean,
 * UserController and SharedPreferencesUtils all keep their objects here. Each write uses commit,
 * so it is on disk when the call returns.
 */
package com.lorletia.zeaken.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 登录信息等的缓存，对象以序列化后的 Base64 文本保存
 */
public class SharedPreferencesUtil {
	private static final String FILE_NAME = "object_cache";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void saveStringData(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}

	public static void saveBooleanData(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * 保存可序列化的对象，null 则删除
	 */
	public static void saveObject(Context context, String key, Object object) {
		if (object == null) {
			getSp(context).edit().remove(key).commit();
			return;
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// An object that is not Serializable throws NotSerializableException, an IOException,
			// so nothing is saved.
			oos.writeObject(object);
			oos.close();
			// getObject must decode with the same DEFAULT flag.
			String value = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			getSp(context).edit().putString(key, value).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取保存的对象，没有时返回 null
	 */
	public static Object getObject(Context context, String key) {
		String value = getSp(context).getString(key, null);
		// A missing value and any failure to read or deserialize both return null, so callers
		// cannot tell them apart.
		if (value == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(value, Base64.DEFAULT)));
			Object object = ois.readObject();
			ois.close();
			return object;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
