/*
 * Shows the user's promotion summary. The referral account comes from local preferences, and the
 * direct member count, indirect member count and rebate come from the server. onCreate fills the
 * local text first, then requests the summary with the session cookie. A successful reply fills
 * three text views; before that, or after a network error, they keep their layout text.
 */
package com.view.mine.member;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorletia.zeaken.netutils.VolleyRequestQueueManager;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.xian.MyApplication;
import com.lorletia.zeaken.xian.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代表 我的推广界面：推荐账号，推广的会员数与推广返利
 */
public class MyExpandActivity extends Activity implements View.OnClickListener {
	private TextView title;
	private ImageView left_side;
	private TextView recommend_tv; // 推荐账号
	/**
	 * This view and the two below are written only by a successful expand response.
	 */
	private TextView directcount_tv;
	private TextView indirectcount_tv;
	private TextView expandrebate_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_member_myexpand_activity);

		initViews();
		setDates();
		getExpandDates();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title);
		left_side = (ImageView) findViewById(R.id.left_side);
		recommend_tv = (TextView) findViewById(R.id.recommend_tv);
		directcount_tv = (TextView) findViewById(R.id.directcount_tv);
		indirectcount_tv = (TextView) findViewById(R.id.indirectcount_tv);
		expandrebate_tv = (TextView) findViewById(R.id.expandrebate_tv);
		left_side.setOnClickListener(this);
	}

	/**
	 * Fills the parts that need no network: the title and the username saved in shared
	 * preferences, with an empty default, so a user with nothing saved sees the label followed by
	 * nothing.
	 */
	private void setDates() {
		title.setText("我的推广");
		// 好友注册时填写的推荐人
		recommend_tv.setText("我的推荐账号:  "
				+ SharedPreferencesUtils.getParam(this, "username", ""));
	}

	private void getExpandDates() {
		// 网络
		JsonObjectRequest request = new JsonObjectRequest(Method.GET,
				"http://api.merchant-app.example/api/user/expand", null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getBoolean("success")) {
								JSONObject object_data = response
										.getJSONObject("data");
								// The views are set one at a time. If indirect is missing, getInt
								// throws after direct has already been written, and the catch
								// leaves the indirect and rebate views unchanged.
								directcount_tv.setText("直接会员:  "
										+ object_data.getInt("direct") + "位");
								indirectcount_tv.setText("间接会员:  "
										+ object_data.getInt("indirect") + "位");
								// getString also accepts a numeric rebate and converts it to text.
								expandrebate_tv.setText("推广返利:  "
										+ object_data.getString("rebate") + "元");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Carries the session cookie so the summary belongs to the logged-in user.
				HashMap<String, String> header = new HashMap<String, String>();
				header.put("Cookie", "PHPSESSID=" + MyApplication.PHPSESSID);
				return header;
			}
		};
		VolleyRequestQueueManager.addRequest(request, "myexpand");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Back image closes the screen.
		case R.id.left_side:
			finish();
			break;
		default:
			break;
		}
	}

}
