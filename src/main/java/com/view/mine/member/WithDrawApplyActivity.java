/*
 * Collects a withdrawal amount and account and posts them with the user header. onCreate reads the
 * available amount, the source and an optional preset account from the intent, and only then calls
 * initViews and setDates, which display them. applyWithDraw checks the input locally, shows a
 * loading dialog, then sends money, account and from. Success shows a dialog that closes the
 * screen when dismissed. A server refusal, an unparsable reply or a network error each show a
 * message and leave the screen open.
 */
package com.view.mine.member;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorletia.zeaken.netutils.NetRequestUtils;
import com.lorletia.zeaken.utils.DialogUtils;
import com.lorletia.zeaken.xian.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现申请：FromWhere 为 "isBusiness"（商家收款）或 "isRebate"（我的返利）
 */
public class WithDrawApplyActivity extends Activity implements View.OnClickListener {
	private TextView title;
	private ImageView left_side;
	private TextView canmoney_tv;
	private EditText withdrawmoney_et;
	private EditText account_et;
	private Button withdraw_btn;
	/**
	 * The available amount, as text from the intent; it is parsed only when a withdrawal is
	 * submitted.
	 */
	private String rebatemoney;
	/**
	 * Passed through unchanged as the from parameter.
	 */
	private String fromWhere;
	/**
	 * Optional; when it is non-empty it pre-fills the account field.
	 */
	private String userAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_member_withdraw_apply_activity);

		// 商家界面传来的是TextView的文字
		rebatemoney = getIntent().getCharSequenceExtra("rebatemoney").toString();
		fromWhere = getIntent().getStringExtra("FromWhere");
		userAccount = getIntent().getStringExtra("userAccount");
		initViews();
		setDates();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title);
		left_side = (ImageView) findViewById(R.id.left_side);
		canmoney_tv = (TextView) findViewById(R.id.canmoney_tv);
		withdrawmoney_et = (EditText) findViewById(R.id.withdrawmoney_et);
		account_et = (EditText) findViewById(R.id.account_et);
		withdraw_btn = (Button) findViewById(R.id.withdraw_btn);
		left_side.setOnClickListener(this);
		withdraw_btn.setOnClickListener(this);
	}

	private void setDates() {
		title.setText("提现申请");
		canmoney_tv.setText("可提现金额:  " + rebatemoney + "元");
		// Without a preset account, the field keeps whatever the layout or the user puts there.
		if (!TextUtils.isEmpty(userAccount)) {
			account_et.setText(userAccount);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_side:
			finish();
			break;
		case R.id.withdraw_btn:
			applyWithDraw();
			break;
		default:
			break;
		}
	}

	private void applyWithDraw() {
		String money = withdrawmoney_et.getText().toString().trim();
		String account = account_et.getText().toString().trim();
		// Both start at 0, so a value that fails to parse reaches the checks below as 0.
		double withdraw = 0;
		double canWithdraw = 0;
		try {
			// Both are parsed in one try. If money fails, rebatemoney is never parsed, and
			// withdraw stays 0, so the first check stops the submission. If only rebatemoney
			// fails, canWithdraw stays 0 and any positive amount fails the limit check. For
			// example, 50 against an available 30.5 is rejected.
			withdraw = Double.valueOf(money);
			canWithdraw = Double.valueOf(rebatemoney);
		} catch (NumberFormatException e) {
			// 非数字按0处理
		}
		// The checks run in a fixed order: amount first, then the limit, then the account. Only
		// the first failing check's message is shown.
		if (withdraw <= 0) {
			DialogUtils.showDialog(this, "请输入提现金额", 1);
			return;
		}
		// An amount equal to the available amount passes, e.g. 30.5 of 30.5.
		if (withdraw > canWithdraw) {
			DialogUtils.showDialog(this, "提现金额超出可提现金额", 1);
			return;
		}
		if (TextUtils.isEmpty(account)) {
			DialogUtils.showDialog(this, "请输入提现账号", 1);
			return;
		}

		DialogUtils.showDialogLoading(this, "正在提交", 5, 1, null, null);
		Map<String, String> params = new HashMap<String, String>();
		// Sends the trimmed text as typed, not the parsed double, so an entry of 050 is sent as
		// 050.
		params.put("money", money);
		params.put("account", account);
		params.put("from", fromWhere);
		NetRequestUtils.postWithUserHeader("http://api.merchant-app.example/api/user/withdraw", params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject result = new JSONObject(response);
							if (result.getBoolean("success")) {
								DialogUtils.showDialogLoading(WithDrawApplyActivity.this,
										"提现申请已提交", 2, 2, "OK",
										new DialogInterface.OnDismissListener() {

											@Override
											public void onDismiss(DialogInterface dialog) {
												finish();
											}
										});
							} else {
								// A refusal shows the server's data field as the message. If data
								// is missing, getString throws, and the catch shows the generic
								// failure text instead.
								DialogUtils.showDialogLoading(WithDrawApplyActivity.this,
										result.getString("data"), 1, 2, "OK", null);
							}
						} catch (JSONException e) {
							// Also covers a reply body that is not valid JSON.
							DialogUtils.showDialogLoading(WithDrawApplyActivity.this,
									"提现申请失败", 1, 2, "OK", null);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtils.showDialogLoading(WithDrawApplyActivity.this,
								"网络异常，提现申请失败", 1, 2, "OK", null);
					}
				});
	}

}
