/*
 * Pulls only the resultStatus value out of the semicolon-separated result string; null or empty
 * input leaves it null.
 */
package com.view.home.purchase;

import android.text.TextUtils;

/**
 * 解析支付宝返回的结果串：resultStatus={...};memo={...};result={...}
 */
public class AliPayResult {
	private String resultStatus;

	public AliPayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes the text between "key={" and the last "}", so "resultStatus={x}" gives x.
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
