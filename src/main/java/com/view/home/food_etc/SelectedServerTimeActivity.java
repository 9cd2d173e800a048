/*
 * Screen with a date picker and a 24-hour time picker. Confirming formats both into display
 * strings, saves them to preferences and returns them with RESULT_OK. The back icon finishes with
 * no result.
 */
package com.view.home.food_etc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.xian.R;

/**
 * 选择服务时间：日期和时刻，返回给上个页面并缓存
 */
public class SelectedServerTimeActivity extends Activity implements View.OnClickListener {
	private ImageView left_side;
	private TextView title;
	private DatePicker dp_date;
	private TimePicker tp_time;
	private Button btn_ensure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_food_etc_selected_server_time_activity);
		initViews();
		title.setText("服务时间");
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title);
		left_side = (ImageView) findViewById(R.id.left_side);
		dp_date = (DatePicker) findViewById(R.id.dp_date);
		tp_time = (TimePicker) findViewById(R.id.tp_time);
		// 24-hour mode matches the HH:mm string built on confirm, which has no AM or PM marker.
		tp_time.setIs24HourView(true);
		btn_ensure = (Button) findViewById(R.id.btn_ensure);
		left_side.setOnClickListener(this);
		btn_ensure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ensure:
			// 如 2016年5月1日 和 14:30
			String date = dp_date.getYear() + "年" + (dp_date.getMonth() + 1) + "月" + dp_date.getDayOfMonth() + "日";
			// Hour and minute are padded to two digits, so 9 and 5 become 09:05.
			String time = String.format("%02d:%02d", tp_time.getCurrentHour(), tp_time.getCurrentMinute());
			SharedPreferencesUtils.setParam(getApplicationContext(), "KEY_DATE_INFO", date);
			SharedPreferencesUtils.setParam(getApplicationContext(), "KEY_TIME_INFO", time);
			Intent data = new Intent();
			data.putExtra("KEY_DATE_INFO", date);
			data.putExtra("KEY_TIME_INFO", time);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.left_side:
			finish();
			break;
		}
	}
}
