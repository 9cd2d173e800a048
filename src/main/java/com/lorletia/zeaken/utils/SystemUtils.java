/*
 * Small system helpers on a lazily created instance: choosing a cache directory, checking known
 * launcher providers for an existing shortcut, and passing food-category checks to StringUtils.
 */
package com.lorletia.zeaken.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.lorletia.zeaken.bean.Categories;

import java.io.File;
import java.util.List;

/**
 * 系统相关的工具
 */
public class SystemUtils {
	private static SystemUtils instance;

	/** 桌面程序保存快捷方式的地址 */
	private static final String[] LAUNCHER_AUTHORITIES = { "com.android.launcher3.settings",
			"com.android.launcher2.settings", "com.android.launcher.settings" };

	public static SystemUtils getInstance() {
		if (instance == null) {
			instance = new SystemUtils();
		}
		return instance;
	}

	/**
	 * 缓存目录：有外部存储时用外部缓存目录，否则用内部缓存目录
	 */
	public String getDiskCacheDir(Context context) {
		File dir = null;
		// getExternalCacheDir can return null even when storage is mounted, so the null check
		// below covers that case too.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getPath();
	}

	/**
	 * 桌面上是否已有这个名字的快捷方式
	 */
	public static boolean hasShortcut(String name, Context context) {
		// Providers are tried in order and the first that reports a matching title returns true;
		// false comes only after all three found nothing or failed.
		for (String authority : LAUNCHER_AUTHORITIES) {
			Uri uri = Uri.parse("content://" + authority + "/favorites?notify=true");
			Cursor c = null;
			try {
				c = context.getContentResolver().query(uri, new String[] { "title" },
						"title=?", new String[] { name }, null);
				if (c != null && c.getCount() > 0) {
					return true;
				}
			} catch (Exception e) {
				// 没有这个桌面程序或没有读取权限
			} finally {
				// The finally block closes the cursor on the early return true as well.
				if (c != null) {
					c.close();
				}
			}
		}
		return false;
	}

	/**
	 * 分类 id 是否属于美食
	 */
	public static boolean isFoodCate(String categoryID, List<Categories> categories) {
		return StringUtils.isFoodCate(categoryID, categories);
	}
}
