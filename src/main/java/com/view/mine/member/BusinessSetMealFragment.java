/*
 * Lists the store's group-buy set-meal orders with the same fetch-and-append flow as the online
 * order list, but the request asks for type 3. On a successful reply, each row's price gets a
 * currency prefix. Its randcode is turned into a label that carries the code and a used or unused
 * status taken from the row's state. Errors show a toast, and the list is never cleared between
 * replies.
 */
package com.view.mine.member;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorletia.zeaken.netutils.VolleyRequestQueueManager;
import com.lorletia.zeaken.utils.ParseJsonUtils;
import com.lorletia.zeaken.xian.MyApplication;
import com.lorletia.zeaken.xian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家团购套餐订单
 */
public class BusinessSetMealFragment extends Fragment {
	private View view;
	private ListView setmeal_lv;
	private SimpleAdapter adapter;
	/**
	 * Backing data for the adapter; replies are appended to it and never replace it.
	 */
	private List<Map<String, String>> setmeallist = new ArrayList<Map<String, String>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mine_member_business_setmeal_fragment, container, false);
		setmeal_lv = (ListView) view.findViewById(R.id.setmeal_lv);
		// randcode, not goodinfo, fills record_info here, so the status text built in the response
		// handler is what appears there.
		adapter = new SimpleAdapter(getActivity(), setmeallist, R.layout.item_mine_member_record,
				new String[] { "username", "price", "created_at", "randcode" }, new int[] {
						R.id.record_title, R.id.record_price, R.id.record_time, R.id.record_info });
		setmeal_lv.setAdapter(adapter);
		getSetMealDates();
		return view;
	}

	private void getSetMealDates() {
		JsonObjectRequest request = new JsonObjectRequest(Method.GET,
				"http://api.merchant-app.example/api/store/order?type=3", null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getBoolean("success")) {
								List<Map<String, String>> list = ParseJsonUtils.getSetMealList(response);
								for (int i = 0; i < list.size(); i++) {
									Map<String, String> map = list.get(i);
									// e.g. 30 becomes ￥30.
									map.put("price", "￥" + map.get("price"));
									// Only a state of exactly "1" shows as used. Any other value,
									// including a missing state, shows as unused. For example,
									// randcode 8812 with state 0 gives the label, then 8812, then
									// the unused text.
									map.put("randcode", "团购码:  " + map.get("randcode")
											+ ("1".equals(map.get("state")) ? "  已使用" : "  未使用"));
								}
								setmeallist.addAll(list);
								// Redraw only after all rows have been reformatted and appended.
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getActivity(), "网络异常,加载失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> header = new HashMap<String, String>();
				// Sent with every request so the server sees the logged-in session.
				header.put("Cookie", "PHPSESSID=" + MyApplication.PHPSESSID);
				return header;
			}
		};
		VolleyRequestQueueManager.addRequest(request, "businesssetmeal");
	}

}
