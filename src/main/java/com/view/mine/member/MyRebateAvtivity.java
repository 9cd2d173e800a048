/*
 * Shows the user's withdrawable rebate and opens the withdrawal screen. rebatemoney starts at "0"
 * and is shown at once. onResume then fetches the current amount, so the figure refreshes every
 * time the screen comes back to the front, including after returning from a withdrawal. The
 * withdraw button hands the latest known amount and FromWhere isRebate to WithDrawApplyActivity.
 */
package com.view.mine.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lorletia.zeaken.netutils.UserRequestManager;
import com.lorletia.zeaken.xian.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代表 我的返利界面：可用返利金额与提现
 */
public class MyRebateAvtivity extends Activity implements View.OnClickListener {
	private TextView title;
	private ImageView left_side;
	private TextView rebatemoney_tv;
	private Button withdraw_btn;
	/**
	 * Last known amount, kept as text. It is both displayed and passed to the withdrawal screen,
	 * so before the first successful fetch that screen receives "0".
	 */
	private String rebatemoney = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_member_myrebate_activity);

		initViews();
		setDates();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title);
		left_side = (ImageView) findViewById(R.id.left_side);
		rebatemoney_tv = (TextView) findViewById(R.id.rebatemoney_tv);
		withdraw_btn = (Button) findViewById(R.id.withdraw_btn);
		left_side.setOnClickListener(this);
		withdraw_btn.setOnClickListener(this);
	}

	/**
	 * Shows the starting value until the first fetch returns.
	 */
	private void setDates() {
		title.setText("我的返利");
		rebatemoney_tv.setText(rebatemoney);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 提现回来后刷新金额
		getRebateDates();
	}

	/**
	 * A network error, an unparsable body or a reply without success all keep the previous amount
	 * on screen.
	 */
	private void getRebateDates() {
		UserRequestManager.getInstance().getUserRebatePrice(
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							if (obj.getBoolean("success")) {
								// The amount is stored as returned and not parsed here; the
								// withdrawal screen parses it when a withdrawal is submitted.
								rebatemoney = obj.getString("data");
								rebatemoney_tv.setText(rebatemoney);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_side:
			finish();
			break;
		case R.id.withdraw_btn:
			Intent intent = new Intent();
			intent.setClass(this, WithDrawApplyActivity.class);
			// WithDrawApplyActivity reads this extra as a CharSequence and parses it with
			// Double.valueOf to cap the requested amount.
			intent.putExtra("rebatemoney", rebatemoney);
			intent.putExtra("FromWhere", "isRebate");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
