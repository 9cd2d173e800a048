/*
 * Reads the JSON extras of a push broadcast and acts on their integer tag. Tags 2 and 3 set the
 * isBusiness flag and, when the notification was opened, start the business screen with the raw
 * extras. Tag 1 sets isCoupon. Missing extras, unparseable JSON or any other tag change nothing.
 */
package com.lorletia.zeaken.xian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.view.mine.member.ImBusinessActivity;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送接收：商家推送（tag 2 线下收款，tag 3 在线订单）与优惠券推送
 */
public class PushReceiver extends BroadcastReceiver {
	// 优惠券推送的tag
	public static final int TAG_COUPON = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		if (extras == null) {
			return;
		}
		int tag;
		try {
			// getInt throws when the tag is absent or not numeric, which ends handling here.
			tag = new JSONObject(extras).getInt("tag");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		if (tag == 2 || tag == 3) {
			SharedPreferencesUtils.setParam(context, "isBusiness", true);
			// 点开商家推送，进入我是商家界面
			if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
				Intent i = new Intent(context, ImBusinessActivity.class);
				i.putExtra("extras", extras);
				// NEW_TASK is needed because the receiver's context is not an activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		} else if (tag == TAG_COUPON) {
			SharedPreferencesUtils.setParam(context, "isCoupon", true);
		}
	}

}
