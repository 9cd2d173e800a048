/*
 * Form screen for a service address. City and county are prefilled from the launching intent, and
 * on confirm all three trimmed fields must be non-empty. Valid values are saved to preferences and
 * returned under the same KEY_ names with RESULT_OK. The back icon finishes without setting a
 * result, so the caller receives RESULT_CANCELED.
 */
package com.view.home.food_etc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletia.zeaken.utils.DialogUtils;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.xian.R;

/**
 * 选择服务地址：城市、区县和详细地址，返回给上个页面并缓存
 */
public class SelectedServerLocalActivity extends Activity implements View.OnClickListener {
	private ImageView left_side;
	private TextView title;
	private EditText et_city, et_county, et_local_info;
	private Button btn_ensure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_food_etc_selected_server_local_activity);
		initViews();
		setDates();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title);
		left_side = (ImageView) findViewById(R.id.left_side);
		et_city = (EditText) findViewById(R.id.et_city);
		et_county = (EditText) findViewById(R.id.et_county);
		et_local_info = (EditText) findViewById(R.id.et_local_info);
		btn_ensure = (Button) findViewById(R.id.btn_ensure);
		left_side.setOnClickListener(this);
		btn_ensure.setOnClickListener(this);
	}

	private void setDates() {
		title.setText("服务地址");
		// 从上次选的城市和区县开始
		et_city.setText(getIntent().getStringExtra("KEY_CITY"));
		et_county.setText(getIntent().getStringExtra("KEY_COUNTY"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ensure:
			String city = et_city.getText().toString().trim();
			String county = et_county.getText().toString().trim();
			String info = et_local_info.getText().toString().trim();
			// Trimming happens first, so input made only of spaces counts as empty and the form
			// stays open.
			if (TextUtils.isEmpty(city) || TextUtils.isEmpty(county) || TextUtils.isEmpty(info)) {
				DialogUtils.showDialog(this, "请填写完整的服务地址", 1);
				return;
			}
			// 缓存地址，区县存在TailorPayCheckActivity读取的键下
			SharedPreferencesUtils.setParam(getApplicationContext(), "KEY_CITY", city);
			SharedPreferencesUtils.setParam(getApplicationContext(), "SelectedServerLocalActivity", county);
			SharedPreferencesUtils.setParam(getApplicationContext(), "KEY_LOCAL_INFO", info);
			Intent data = new Intent();
			data.putExtra("KEY_CITY", city);
			data.putExtra("KEY_COUNTY", county);
			data.putExtra("KEY_LOCAL_INFO", info);
			// The result extras carry the same trimmed strings that were just saved to
			// preferences.
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.left_side:
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		// Closes any dialog still showing from a failed confirm before the activity leaves the
		// foreground.
		DialogUtils.hideDialog();
		super.onPause();
	}
}
