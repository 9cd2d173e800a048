/*
 * Shows two on/off switches for message sound and message vibration. The flags are loaded from
 * shared-preference settings when the screen is created and written back whenever it pauses.
 * onCreate binds the views, attaches this activity as the only click listener, and then reads the
 * stored flags. Clicks only flip the in-memory fields and redraw the matching icon, so nothing is
 * persisted until onPause.
 */
package com.view.mine.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.xian.R;

import java.util.HashMap;
import java.util.Map;

public class MessageSettingActivity extends Activity implements View.OnClickListener {
	private ImageView messageAudio, messageVibration;
	private ImageView back;
	private TextView title;
	/**
	 * These fields decide which icon each switch shows; they start false but are overwritten by
	 * initStatus from the stored settings.
	 */
	private boolean isMessageAudioON = false, isMessageVibrationON = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_setting_message_setting_activity);
		initViews();
		initListener();
		initStatus();
	}

	// 初始化是否需要在推送消息的时候显示声音或震动，采用轻量级存储方法进行处理
	private void initStatus() {
		title.setText("消息提醒");
		Map<String, Boolean> setting = SharedPreferencesUtils
				.getSettingInfo(getApplicationContext());
		// The keys read here are the same strings onPause writes, so renaming a key means changing
		// it in both places.
		isMessageAudioON = setting.get("isMessageAudioON");
		isMessageVibrationON = setting.get("isMessageVibrationON");
		setAudioDisplay();
		setVibrationDisplay();
	}

	/**
	 * Picks the open or closed drawable from the current flag; it is called both after loading and
	 * after each toggle.
	 */
	private void setAudioDisplay() {
		if (isMessageAudioON)
			messageAudio.setImageResource(R.drawable.select_open);
		else
			messageAudio.setImageResource(R.drawable.select_close);
	}

	private void setVibrationDisplay() {
		if (isMessageVibrationON)
			messageVibration.setImageResource(R.drawable.select_open);
		else
			messageVibration.setImageResource(R.drawable.select_close);
	}

	// 初始化监听
	private void initListener() {
		back.setOnClickListener(this);
		messageAudio.setOnClickListener(this);
		messageVibration.setOnClickListener(this);
	}

	// 初始化控件
	private void initViews() {
		messageAudio = (ImageView) findViewById(R.id.message_audio);
		messageVibration = (ImageView) findViewById(R.id.message_vibration);
		back = (ImageView) findViewById(R.id.left_side);
		title = (TextView) findViewById(R.id.title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_side:
			onBackPressed();
			break;
		case R.id.message_audio:
			// Flipping only changes the field and the icon; the new value reaches storage in
			// onPause.
			isMessageAudioON = isMessageAudioON ? false : true;
			setAudioDisplay();
			break;
		case R.id.message_vibration:
			isMessageVibrationON = isMessageVibrationON ? false : true;
			setVibrationDisplay();
			break;
		}
	}

	@Override
	protected void onPause() {
		// A fresh map holding both flags is saved on every pause, including after back is pressed,
		// so toggles survive leaving the screen.
		Map<String, Boolean> setting = new HashMap<String, Boolean>();
		setting.put("isMessageAudioON", isMessageAudioON);
		setting.put("isMessageVibrationON", isMessageVibrationON);
		SharedPreferencesUtils.saveSettingInfo(getApplicationContext(),
				setting);
		super.onPause();
	}
}
