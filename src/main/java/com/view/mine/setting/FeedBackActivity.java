/*
 * Submits free-text feedback. The button handler trims the text and rejects empty input with a
 * dialog. Otherwise it shows a loading dialog and posts the content with the user header. A
 * success reply shows a dialog that closes the screen when dismissed. A false success flag, a
 * malformed reply or a network error each show a failure dialog and leave the text in place for
 * another try.
 */
package com.view.mine.setting;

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
 * 意见反馈：填写内容并提交
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {
	private TextView title;
	private ImageView back;
	private EditText feedback_et;
	private Button feedback_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_setting_feedback_activity);
		initViews();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.left_side);
		feedback_et = (EditText) findViewById(R.id.feedback_et);
		feedback_btn = (Button) findViewById(R.id.feedback_btn);
		title.setText("意见反馈");
		back.setOnClickListener(this);
		feedback_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_side:
			onBackPressed();
			break;
		case R.id.feedback_btn:
			commitFeedback();
			break;
		}
	}

	private void commitFeedback() {
		String content = feedback_et.getText().toString().trim();
		// Because the text is trimmed first, input made only of spaces counts as empty.
		if (TextUtils.isEmpty(content)) {
			DialogUtils.showDialog(this, "请输入反馈内容", 1);
			return;
		}
		// Shown before the request is sent. Each outcome below calls showDialogLoading again with
		// its own result text.
		DialogUtils.showDialogLoading(this, "正在提交", 5, 1, null, null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		NetRequestUtils.postWithUserHeader("http://api.app.example/api/user/feedback", params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// new JSONObject throws JSONException for a body that is not JSON,
							// which lands in the catch with the same text as a false flag.
							if (new JSONObject(response).getBoolean("success")) {
								DialogUtils.showDialogLoading(FeedBackActivity.this,
										"提交成功，感谢您的反馈", 2, 2, "OK",
										new DialogInterface.OnDismissListener() {

											// The screen closes only when the success dialog is
											// dismissed, not when the reply arrives.
											@Override
											public void onDismiss(DialogInterface dialog) {
												finish();
											}
										});
							} else {
								DialogUtils.showDialogLoading(FeedBackActivity.this,
										"提交失败", 1, 2, "OK", null);
							}
						} catch (JSONException e) {
							DialogUtils.showDialogLoading(FeedBackActivity.this,
									"提交失败", 1, 2, "OK", null);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtils.showDialogLoading(FeedBackActivity.this,
								"网络异常，提交失败", 1, 2, "OK", null);
					}
				});
	}
}
