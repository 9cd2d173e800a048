/*
 * Sets up the shared Universal Image Loader instance; initImageLoader must run once before any
 * ImageLoader display call, and bulidOptions supplies the placeholders and caching used by
 * default.
 */
package com.lorletia.zeaken.utils;

import android.content.Context;

import com.lorletia.zeaken.xian.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载
 */
public class ImageLoaderUtils {

	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)
				.defaultDisplayImageOptions(bulidOptions())
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 加载中显示默认图，地址为空或加载失败显示失败图，缓存在内存和磁盘
	 */
	public static DisplayImageOptions bulidOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.load_fail_default)
				.showImageOnFail(R.drawable.load_fail_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
