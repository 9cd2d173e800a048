/*
 * Launch screen with no layout of its own: it reads the isFirst preference (true when never
 * stored), opens the guide or the ad screen, and finishes so that Back does not return to it.
 */
package com.lorletia.zeaken.xian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorletia.zeaken.utils.SharedPreferencesUtils;

/**
 * 启动入口：首次运行打开引导页，否则打开广告页
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isFirst = (Boolean) SharedPreferencesUtils.getParam(this, "isFirst", true);
		startActivity(new Intent(this, isFirst ? GuidanceActivity.class : AgentAdActivity.class));
		finish();
	}
}
