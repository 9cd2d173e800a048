/*
 * Lists the user's referred members by sending one GET for this class's type with the session
 * cookie, turning each entry of "data" into a map with username, avatar and created_at, and
 * appending them to memberlist for MemberAdapter. The title and a zero count are set right away,
 * and the real count replaces it when the response arrives. Subclasses reuse all of it by
 * overriding type and kind.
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
import com.lorletia.zeaken.adapter.MemberAdapter;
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
 * 代表 间接会员界面
 */
public class IndirectMemberActivity extends Activity implements View.OnClickListener {
	/** 查询的会员：type=2 间接会员；DirectMemberActivity 改为 type=1 直接会员 */
	protected String type = "2";
	protected String kind = "间接会员";
	private TextView title;
	private ImageView left_side;

	private TextView membercount_tv;
	private ListView indirmember_lv;
	private MemberAdapter adapter;
	/**
	 * Created in initViews before the adapter, which keeps this same list; the response handler
	 * only appends to it.
	 */
	private List<Map<String, String>> memberlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_member_indirectmember_activity);

		initViews();
		// The response callback runs after onCreate finishes, so setDates' zero count is always
		// shown first and then replaced.
		getMemberDates();
		setDates();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title);
		left_side = (ImageView) findViewById(R.id.left_side);
		membercount_tv = (TextView) findViewById(R.id.membercount_tv);
		memberlist = new ArrayList<Map<String, String>>();
		indirmember_lv = (ListView) findViewById(R.id.indirmember_lv);
		adapter = new MemberAdapter(this, memberlist);
		indirmember_lv.setAdapter(adapter);
		left_side.setOnClickListener(this);
	}

	private void setDates() {
		title.setText(kind);
		membercount_tv.setText("当前共有0位" + kind);
	}

	private void getMemberDates() {
		// 网络
		JsonObjectRequest request = new JsonObjectRequest(Method.GET,
				"https://api.merchant-app.example/api/user/recommend?type=" + type, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Building into a local list means a parse error in any entry adds no
						// members at all.
						List<Map<String, String>> list = new ArrayList<Map<String, String>>();
						try {
							if (response.getBoolean("success")) {
								JSONArray array_data = response
										.getJSONArray("data");
								for (int i = 0; i < array_data.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject object_data = array_data
											.getJSONObject(i);
									// Absent or null fields are simply left out of the map rather
									// than stored as empty strings.
									if (!object_data.isNull("username")) {
										map.put("username",
												object_data
														.getString("username"));
									}
									if (!object_data.isNull("avatar")) {
										map.put("avatar",
												object_data.getString("avatar"));
									}
									if (!object_data.isNull("created_at")) {
										map.put("created_at",
												object_data
														.getString("created_at"));
									}
									list.add(map);
								}
								// Appends, so the count reflects everything loaded into this list,
								// e.g. 3 entries give "当前共有3位间接会员".
								memberlist.addAll(list);

								membercount_tv.setText("当前共有"
										+ memberlist.size() + "位" + kind);

								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or HTTP failures show a toast and keep the empty list with its
						// zero count.
						Toast.makeText(getApplicationContext(), "网络异常，加载失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> header = new HashMap<String, String>();
				// Sends the shared PHPSESSID from MyApplication, the only session identification
				// on this request.
				header.put("Cookie", "PHPSESSID=" + MyApplication.PHPSESSID);
				return header;
			}
		};
		VolleyRequestQueueManager.addRequest(request, "member");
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
