package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask: answers every payment unpaid (user cancelled), unless a
 * test called setPaidForTest(true).
 */
public class PayTask {
	private static boolean paid = false;

	public PayTask(Activity activity) {
	}

	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	public String pay(String payInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + payInfo + "}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
