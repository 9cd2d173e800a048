/*
 * Formats a list time for display: empty input gives empty text, text that is not all digits
 * passes through unchanged, and digits are read as seconds.
 */
package com.lorletia.zeaken.adapter;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 列表里的时间：后台给的秒数转成"yyyy-MM-dd HH:mm"，已是日期文字的原样显示
 */
class TimeFormat {

	static String format(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		if (!TextUtils.isDigitsOnly(time)) {
			return time;
		}
		// Seconds are multiplied by 1000 because Date takes milliseconds.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(time) * 1000));
	}
}
