/*
 * Shows a "scan result" screen whose body is the "info" string from the intent, or is blank when
 * that extra is missing; the back icon closes the screen.
 */
package com.view.home.food_etc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletia.zeaken.xian.R;

public class ErrorCodeActivity extends Activity {

	private ImageView left_side;
	private TextView title;
	private TextView tv_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_food_etc_error_code_activity);
		init();
	}

	private void init() {
		left_side = (ImageView) findViewById(R.id.left_side);
		left_side.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText("扫描结果");
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_info.setText(getIntent().getStringExtra("info") == null ? "" : getIntent().getStringExtra("info"));
	}
}
