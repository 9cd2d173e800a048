/*
 * Shows the massage service page: its booking button opens TailorPayCheckActivity and its back
 * icon closes this screen.
 */
package com.view.home.personal_tailor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletia.zeaken.xian.R;

public class TuinaActivity extends Activity implements View.OnClickListener {

	/* 标题 */
	private TextView title;
	private ImageView left_side;// 返回

	private Button btn_booking_order;// 预约
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_personal_tailor_tuina_activity);
		initVeiws();
		// setDates needs initVeiws to have run first, since it writes to the title view bound
		// there.
		setDates();
	}

	private void initVeiws() {
		/* 标题 */
		title = (TextView) findViewById(R.id.title);
		left_side = (ImageView) findViewById(R.id.left_side);
		
		/***加监听****/
		left_side.setOnClickListener(this);
		btn_booking_order = (Button) findViewById(R.id.btn_booking_order);
		btn_booking_order.setOnClickListener(this);
	}

	private void setDates() {
		/* 标题 */
		title.setText("推拿按摩");
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_booking_order://预约
			// No package name or price extras are added, so the order screen keeps its layout text
			// for both.
			Intent intent = new Intent(TuinaActivity.this,TailorPayCheckActivity.class);
			startActivity(intent);
			break;
		case R.id.left_side:// 返回
			finish();
			break;
		}

	}
}
