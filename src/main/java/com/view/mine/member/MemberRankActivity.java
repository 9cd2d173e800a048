/*
 * Shows a ranking of users by how many members they have. onCreate binds the list to an adapter,
 * starts the rank request and sets the title. Each element of the response's data array becomes
 * one row, in server order, and position i is labelled as rank i+1. Rows are appended as one batch
 * only after every element has parsed. Network errors are ignored, and a reply without success
 * leaves the list empty.
 */
package com.view.mine.member;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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
 * 代表 会员排行界面
 */
public class MemberRankActivity extends Activity implements View.OnClickListener {
	private TextView title;
	private ImageView left_side;
	private ListView rank_lv;
	private SimpleAdapter adapter;
	/**
	 * Backing list for the adapter, filled only by the rank response.
	 */
	private List<Map<String, String>> ranklist = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_member_memberrank_activity);

		initViews();
		// The request is asynchronous, and Volley delivers replies on the main thread after
		// onCreate returns, so the title set by setDates is always in place before any rows
		// arrive.
		getRankDates();
		setDates();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title);
		left_side = (ImageView) findViewById(R.id.left_side);
		rank_lv = (ListView) findViewById(R.id.rank_lv);
		// rank goes to rank_tv, username to rankname_tv and count to rankcount_tv.
		adapter = new SimpleAdapter(this, ranklist, R.layout.item_mine_member_rank,
				new String[] { "rank", "username", "count" }, new int[] {
						R.id.rank_tv, R.id.rankname_tv, R.id.rankcount_tv });
		rank_lv.setAdapter(adapter);
		left_side.setOnClickListener(this);
	}

	private void setDates() {
		title.setText("会员排行");
	}

	private void getRankDates() {
		// 网络
		JsonObjectRequest request = new JsonObjectRequest(Method.GET,
				"http://api.merchant-app.example/api/user/rank", null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Rows are gathered locally first. If any element throws JSONException,
						// the catch skips addAll, so none of that reply's rows are shown.
						List<Map<String, String>> list = new ArrayList<Map<String, String>>();
						try {
							if (response.getBoolean("success")) {
								JSONArray array_data = response
										.getJSONArray("data");
								for (int i = 0; i < array_data.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject object_data = array_data
											.getJSONObject(i);
									// The rank comes from the array position, so the server's
									// order is the ranking: index 0 is shown as first place and
									// index 4 as fifth.
									map.put("rank", "第" + (i + 1) + "名");
									// isNull is true for both a missing key and a JSON null, and
									// in either case the key is left out of the row map.
									if (!object_data.isNull("username")) {
										map.put("username",
												object_data.getString("username"));
									}
									if (!object_data.isNull("count")) {
										// getInt also accepts a numeric string, e.g. "12" becomes
										// 12 followed by the member suffix.
										map.put("count", object_data.getInt("count")
												+ "位会员");
									}
									list.add(map);
								}
								ranklist.addAll(list);
								adapter.notifyDataSetChanged();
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
				// The session cookie lets the server work out which user's ranking data to return.
				HashMap<String, String> header = new HashMap<String, String>();
				header.put("Cookie", "PHPSESSID=" + MyApplication.PHPSESSID);
				return header;
			}
		};
		VolleyRequestQueueManager.addRequest(request, "memberrank");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The back image closes the screen; no other view is handled.
		case R.id.left_side:
			finish();
			break;
		default:
			break;
		}
	}

}
