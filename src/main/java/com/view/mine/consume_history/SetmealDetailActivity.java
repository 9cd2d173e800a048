/*
 * Shows one purchased group-buy set meal, entirely from the launching Intent's string extras: shop
 * name, price, purchase time, order id, group-buy code, usage state and logo. Nothing is fetched;
 * the back arrow finishes the activity.
 */
package com.view.mine.consume_history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorletia.zeaken.utils.ImageLoaderUtils;
import com.lorletia.zeaken.xian.R;

/**
 * 团购套餐详情：店铺、金额、购买时间、团购码和使用状态
 */
public class SetmealDetailActivity extends Activity implements View.OnClickListener {
	private TextView title;
	private ImageView left_side;
	private ImageView storelog_img;
	private TextView storename_tv, price_tv, time_tv, randcode_tv, state_tv, orderid_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_history_setmeal_detail_activity);
		initViews();
		setDates();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title);
		left_side = (ImageView) findViewById(R.id.left_side);
		storelog_img = (ImageView) findViewById(R.id.storelog_img);
		storename_tv = (TextView) findViewById(R.id.storename_tv);
		price_tv = (TextView) findViewById(R.id.price_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		randcode_tv = (TextView) findViewById(R.id.randcode_tv);
		state_tv = (TextView) findViewById(R.id.state_tv);
		orderid_tv = (TextView) findViewById(R.id.orderid_tv);
		left_side.setOnClickListener(this);
	}

	private void setDates() {
		title.setText("套餐详情");
		Intent intent = getIntent();
		storename_tv.setText(intent.getStringExtra("storename"));
		// Each line is a fixed label plus the extra as sent; a missing extra shows as the text
		// "null" after the label.
		price_tv.setText("金额:  ￥" + intent.getStringExtra("price"));
		time_tv.setText("购买时间:  " + intent.getStringExtra("created_at"));
		orderid_tv.setText("订单号:  " + intent.getStringExtra("_id"));
		randcode_tv.setText("团购码:  " + intent.getStringExtra("randcode"));
		// 0：未使用 1：已使用
		state_tv.setText("0".equals(intent.getStringExtra("state")) ? "未使用" : "已使用");
		String storelog = intent.getStringExtra("storelog");
		// An empty or missing logo URL shows the default failure image.
		if (!TextUtils.isEmpty(storelog)) {
			ImageLoader.getInstance().displayImage(storelog, storelog_img,
					ImageLoaderUtils.bulidOptions());
		} else {
			storelog_img.setImageResource(R.drawable.load_fail_default);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_side:
			finish();
			break;
		}
	}
}
