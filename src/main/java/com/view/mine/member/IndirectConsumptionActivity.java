/*
 * Lists the signed-in user's consumption records: one GET to the recommend endpoint with this
 * class's type, sending the session cookie from MyApplication. Each entry of the response's "data"
 * array becomes a string map in consumlist, which ConsumptionAdapter displays. The title and count
 * line are first set to zero by setDates and later overwritten by the response. Subclasses change
 * only type and kind.
 */
package com.view.mine.member;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorletia.zeaken.adapter.ConsumptionAdapter;
import com.lorletia.zeaken.netutils.VolleyRequestQueueManager;
import com.lorletia.zeaken.xian.MyApplication;
import com.lorletia.zeaken.xian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代表 间接消费界面
 */
public class IndirectConsumptionActivity extends Activity implements
		View.OnClickListener {
	/** 查询的消费：type=4 间接消费；DirectConsumptionActivity 改为 type=3 直接消费 */
	protected String type = "4";
	/**
	 * Used both in the title and in the count sentence.
	 */
	protected String kind = "间接消费";
	private TextView title;
	private ImageView left_side;
	private TextView countorder_tv; // 订单总数
	private ListView consum_lv;
	/**
	 * Shared by reference with the adapter, so it is appended to in place and never replaced.
	 */
	private List<Map<String, String>> consumlist = new ArrayList<Map<String, String>>();
	private ConsumptionAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_member_indirectconsumption_activity);

		initViews();
		// Queuing the request before setDates is fine: Volley delivers on the main thread only
		// after onCreate returns, so the zero count can never overwrite a real one.
		getConsumDates();
		setDates();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title);
		countorder_tv = (TextView) findViewById(R.id.countorder_tv);
		left_side = (ImageView) findViewById(R.id.left_side);
		adapter = new ConsumptionAdapter(this, consumlist);
		consum_lv = (ListView) findViewById(R.id.consum_lv);
		consum_lv.setAdapter(adapter);
		left_side.setOnClickListener(this);
	}

	private void setDates() {
		title.setText(kind);
		countorder_tv.setText("当前共有0单" + kind);
	}

	private void getConsumDates() {
		// 网络
		JsonObjectRequest request = new JsonObjectRequest(Method.GET,
				"https://api.merchant-app.example/api/user/recommend?type=" + type, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Rows are collected in a local list first, so a JSONException partway
						// through leaves consumlist and the count untouched.
						List<Map<String, String>> list = new ArrayList<Map<String, String>>();
						try {
							// When "success" is false nothing changes and the count stays at zero.
							if (response.getBoolean("success")) {
								JSONArray array_data = response
										.getJSONArray("data");
								for (int i = 0; i < array_data.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject object_data = array_data
											.getJSONObject(i);
									// isNull is true both for a JSON null and an absent key, so
									// the adapter must cope with maps missing any of these keys.
									if (!object_data.isNull("consumeprice")) {
										map.put("consumeprice",
												object_data
														.getString("consumeprice"));
									}
									if (!object_data.isNull("username")) {
										map.put("username",
												object_data
														.getString("username"));
									}
									if (!object_data.isNull("rebate")) {
										// Stored via getDouble, so an integer rebate of 5 appears
										// as "5.0".
										map.put("rebate", ""
												+ object_data
														.getDouble("rebate"));
									}
									if (!object_data.isNull("created_at")) {
										map.put("created_at",
												object_data
														.getString("created_at"));
									}
									if (!object_data.isNull("avatar")) {
										map.put("avatar",
												object_data.getString("avatar"));
									}
									list.add(map);
								}

								consumlist.addAll(list);

								countorder_tv.setText("当前共有"
										+ consumlist.size() + "单" + kind);

								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "网络异常，加载失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> header = new HashMap<String, String>();
				// The request is authenticated only by this cookie built from the shared session
				// id.
				header.put("Cookie", "PHPSESSID=" + MyApplication.PHPSESSID);
				return header;
			}
		};
		VolleyRequestQueueManager.addRequest(request, "inmember");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_side:
			finish();
			break;
		default:
			break;
		}
	}

}
