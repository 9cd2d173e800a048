/*
 * Lets the user write a review of the shop from a past order. setDates fills the header from the
 * launching Intent's extras (shop name, total price, time and logo) and keeps the "categoryId"
 * extra as the shop id. commitComment sends that id and the trimmed text through NetDataUtils,
 * then reads the raw JSON reply to show success or failure. A successful review closes the screen
 * once its dialog is dismissed.
 */
package com.view.mine.consume_history;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorletia.zeaken.netutils.NetDataUtils;
import com.lorletia.zeaken.utils.CallbackInterface;
import com.lorletia.zeaken.utils.DialogUtils;
import com.lorletia.zeaken.utils.ImageLoaderUtils;
import com.lorletia.zeaken.xian.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价订单：给订单的店铺写评价并提交
 */
public class OrderEvaluateActivity extends Activity implements View.OnClickListener {
	private TextView title;
	private ImageView left_side;
	private ImageView storelog_img;
	private TextView storename_tv, price_tv, time_tv;
	private EditText comment_et;
	private Button commit_btn;
	/**
	 * Set once in setDates and read only when submitting; null if the extra was absent.
	 */
	private String shopId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_history_order_evaluate_activity);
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
		comment_et = (EditText) findViewById(R.id.comment_et);
		commit_btn = (Button) findViewById(R.id.commit_btn);
		left_side.setOnClickListener(this);
		commit_btn.setOnClickListener(this);
	}

	private void setDates() {
		title.setText("评价订单");
		Intent intent = getIntent();
		// 订单的店铺id
		shopId = intent.getStringExtra("categoryId");
		storename_tv.setText(intent.getStringExtra("storename"));
		// Amount and time are shown as given, e.g. totalPrice "35" shows 消费金额:  35元.
		price_tv.setText("消费金额:  " + intent.getStringExtra("totalPrice") + "元");
		time_tv.setText("消费时间:  " + intent.getStringExtra("created_at"));
		String storelog = intent.getStringExtra("storelog");
		// An empty or absent logo URL shows the default failure image instead.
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
		case R.id.commit_btn:
			commitComment();
			break;
		}
	}

	private void commitComment() {
		String content = comment_et.getText().toString().trim();
		// Text that is only whitespace trims to empty and is refused before any request is made.
		if (TextUtils.isEmpty(content)) {
			DialogUtils.showDialog(this, "请输入评价内容", 1);
			return;
		}
		NetDataUtils.commitComment(shopId, content, new CallbackInterface.CallbackSBResult() {
			@Override
			public void response(Boolean bResult, String sResult) {
				// sResult 是服务器返回的整段JSON
				try {
					// bResult is not read; only the success field of the JSON in sResult decides
					// the outcome.
					if (new JSONObject(sResult).getBoolean("success")) {
						DialogUtils.showDialogLoading(OrderEvaluateActivity.this, "评价成功", 2, 2, "OK",
								new DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(DialogInterface dialog) {
										// finish runs when the dialog is dismissed, so the user
										// sees the confirmation before the screen closes.
										finish();
									}
								});
					} else {
						DialogUtils.showDialogLoading(OrderEvaluateActivity.this, "评价失败", 1, 2, "OK", null);
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON or lacks success gets the same failure
					// dialog.
					DialogUtils.showDialogLoading(OrderEvaluateActivity.this, "评价失败", 1, 2, "OK", null);
				}
			}
		});
	}
}
